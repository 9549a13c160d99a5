package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * A keyboard shortcut of an {@link Item}: SWT modifier bits plus a key, e.g.
 * {@code Accelerator.of(SWT.ALT, 'X')}.
 */
public final class Accelerator {
    private final int modifiers;
    private final int key;

    private Accelerator(int modifiers, int key) {
        this.modifiers = modifiers;
        this.key = key;
    }

    /**
     * @param modifiers SWT modifier mask (SWT.ALT, SWT.MOD1, ...)
     * @param key       a character (upper case for letters) or an SWT key code
     */
    @NotNull
    public static Accelerator of(int modifiers, int key) {
        return new Accelerator(modifiers & SWT.MODIFIER_MASK, key);
    }

    /**
     * @return the value for {@link org.eclipse.swt.widgets.MenuItem#setAccelerator}
     */
    public int getValue() {
        return modifiers | key;
    }

    /**
     * @return the shortcut as shown in menus, e.g. "Alt+X"
     */
    @NotNull
    public String getText() {
        final StringBuilder text = new StringBuilder();
        if ((modifiers & SWT.CTRL) != 0) {
            text.append("Ctrl+");
        }
        if ((modifiers & SWT.ALT) != 0) {
            text.append("Alt+");
        }
        if ((modifiers & SWT.SHIFT) != 0) {
            text.append("Shift+");
        }
        if ((modifiers & SWT.COMMAND) != 0) {
            text.append(PlatformUtil.isMacOS() ? "Cmd+" : "Super+");
        }
        if (key >= SWT.F1 && key <= SWT.F20) {
            text.append('F').append(key - SWT.F1 + 1);
        } else if ((key & SWT.KEYCODE_BIT) == 0) {
            text.append(Character.toUpperCase((char) key));
        } else {
            text.append('#').append(key & ~SWT.KEYCODE_BIT);
        }
        return text.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Accelerator && ((Accelerator) o).getValue() == getValue();
    }

    @Override
    public int hashCode() {
        return getValue();
    }

    @Override
    public String toString() {
        return getText();
    }
}
