/*
 * Adapts a raw id source to ShaRef. The full id is the source's own string, and the short and
 * abbreviated forms both cut it to the configured length. Equality, hash and text defer to the
 * wrapped source, for wrappers of exactly this class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ShaRefWrapper implements ShaRef {

	private final ShaSource raw;

	public ShaRefWrapper(@NotNull ShaSource raw) {
		this.raw = raw;
	}

	@Override
	@NotNull
	public String getShortSha() {
		return ShortSha.shorten(raw);
	}

	@Override
	@NotNull
	public String getFullSha() {
		return raw.getSha();
	}

	@Override
	public String toString() {
		return raw.toString();
	}

	@Override
	@NotNull
	public String getAbbreviatedSha() {
		return ShortSha.shorten(raw);
	}

	@Override
	public int hashCode() {
		return raw.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && this.raw.equals(((ShaRefWrapper) obj).raw);
	}

	public ShaSource getWrapped() {
		return raw;
	}
}
