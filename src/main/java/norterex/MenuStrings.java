/*
 * Gives fixed English labels and tooltips for hunk actions: a working-tree and an index variant of
 * each left and right action, plus whole-file variants for the working tree only.
 */
package norterex;

/**
 * Texts of the Changes view's apply actions for the working tree and the index.
 */
final class MenuStrings {
    private MenuStrings() {
    }

    static String workingTreeLeftText() {
        return "Revert Hunk";
    }

    static String workingTreeLeftTooltip() {
        return "Replaces the selected change in the working tree file by the left side";
    }

    static String indexLeftText() {
        return "Revert Hunk";
    }

    /**
     * This index left tooltip only says that reverting works solely in the working tree, while its
     * text reuses the working-tree title.
     */
    static String indexLeftTooltip() {
        return "Reverting is only possible in the working tree";
    }

    static String workingTreeRightText() {
        return "Stage Hunk";
    }

    static String workingTreeRightTooltip() {
        return "Adds the selected change to the index";
    }

    /**
     * On the index side the right action applies the change to the working tree instead of staging
     * it.
     */
    static String indexRightText() {
        return "Apply Hunk to Working Tree";
    }

    static String indexRightTooltip() {
        return "Applies the selected staged change to the working tree file";
    }

    static String workingTreeAllLeftText() {
        return "Revert All Changes";
    }

    static String workingTreeAllLeftTooltip() {
        return "Replaces all changes in the working tree file by the left side";
    }

    static String workingTreeAllRightText() {
        return "Stage All Changes";
    }

    static String workingTreeAllRightTooltip() {
        return "Adds all changes of the file to the index";
    }
}
