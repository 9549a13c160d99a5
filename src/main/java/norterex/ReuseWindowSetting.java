package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether opening a file window that is open already raises the open one, opens another, or asks.
 */
public enum ReuseWindowSetting {
	REUSE("reuse"),
	NEW_WINDOW("new"),
	ASK("ask");

	private final String value;

	ReuseWindowSetting(@NotNull String value) {
		this.value = value;
	}

	/**
	 * @param value the preference's value; REUSE for none or an unknown one
	 */
	@NotNull
	public static ReuseWindowSetting fromValue(@Nullable String value) {
		for (ReuseWindowSetting setting : values()) {
			if (setting.value.equals(value)) {
				return setting;
			}
		}
		return REUSE;
	}
}
