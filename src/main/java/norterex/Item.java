package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu (or toolbar) action: its title, status bar description, style, state and shortcut.
 * When selected it runs {@link #run()}, which by default calls {@link #perform()}; subclasses
 * override either of them. Menu items made by {@link MenuBuilder} follow later changes.
 */
public abstract class Item {
    @NotNull
    private String title = "";
    @Nullable
    private String description;
    @NotNull
    private ItemStyle style = ItemStyle.push;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean checked;
    @Nullable
    private Accelerator accelerator;
    private final List<Runnable> changeListeners = new ArrayList<>();

    protected Item() {
    }

    /**
     * Runs the action if the item is enabled; called when the user selects it.
     */
    public final void select() {
        if (isEnabled()) {
            run();
        }
    }

    /**
     * The action; by default it calls {@link #perform()}.
     */
    protected void run() {
        perform();
    }

    /**
     * The action, for subclasses that do not override {@link #run()}; does nothing by default.
     */
    protected void perform() {
    }

    /**
     * @return whether the item may be selected; subclasses may compute it
     */
    protected boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            fireChanged();
        }
    }

    public void setDisabled() {
        setEnabled(false);
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        final String newTitle = title != null ? title : "";
        if (!this.title.equals(newTitle)) {
            this.title = newTitle;
            fireChanged();
        }
    }

    /**
     * @return the status bar hint, null if there is none
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        fireChanged();
    }

    @NotNull
    public ItemStyle getStyle() {
        return style;
    }

    /**
     * Must be set before the item is added to a menu.
     */
    public void setStyle(@NotNull ItemStyle style) {
        this.style = style;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Must be set before the item is added to a menu: invisible items get no menu item.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            fireChanged();
        }
    }

    @Nullable
    public Accelerator getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(@Nullable Accelerator accelerator) {
        this.accelerator = accelerator;
        fireChanged();
    }

    void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }

    private void fireChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + "]";
    }
}
