package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The root of a configuration file held by a {@link ConfigStore}: remembers whether it changed
 * since it was last written, and runs a group of changes under its lock, writing the file once
 * after them if anything changed.
 */
public final class LockableConfigNode extends ConfigDocument
{
	private final ReentrantLock lock = new ReentrantLock();
	private final Path file;
	private volatile boolean modified;

	LockableConfigNode(@NotNull final Map<String, Object> values, @NotNull final Path file)
	{
		super(values);
		this.file = file;
	}

	/**
	 * Runs action under the lock (other threads' atomic runs wait); when the outermost run ends and
	 * anything changed, before or during it, the file is written. An exception from action is
	 * passed on and nothing is written.
	 */
	public <T> T runAtomically(@NotNull final Supplier<T> action)
	{
		lock.lock();
		try
		{
			final T result = action.get();
			if (lock.getHoldCount() == 1)
				saveIfModified();
			return result;
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Writes the file if anything changed since it was last written; returns whether it wrote.
	 */
	boolean saveIfModified()
	{
		lock.lock();
		try
		{
			if (!modified)
				return false;

			save();
			return true;
		} finally
		{
			lock.unlock();
		}
	}

	/**
	 * Writes the file.
	 */
	void save()
	{
		lock.lock();
		try
		{
			ConfigFiles.save(this, file);
			modified = false;
		} finally
		{
			lock.unlock();
		}
	}

	@Override
	protected void changed()
	{
		modified = true;
	}
}
