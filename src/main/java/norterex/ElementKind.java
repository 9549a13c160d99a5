/*
 * Lists the widget kinds used in translation keys, each with a short abbreviation that
 * Internationalization.buildKey puts into every key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum ElementKind {
    button ("btn"),
    cardLabel ("cdl"),
    checkbox ("chk"),
    dialog ("dlg"),
    dialogHeadline ("hdl"),
    dialogFutherInformation ("fur"),
    dialogTitle ("tle"),
    dialogInfo ("inf"),
    dialogError ("err"),
    dialogWarning ("wrn"),
    editor ("edt"),
    hint ("hnt"),
    label ("lbl"),
    menu ("mnu"),
    menuItem ("mni"),
    popup ("pop"),
    radioButton ("rbt"),
    tab ("tab"),
    tableColumn ("col"),
    toolBar ("tbr"),
    toolBarTip ("tbt"),
    window ("wnd");

    /**
     * Written verbatim into both the plain and the escaped key, so changing it changes every key
     * built for that kind.
     */
    final String abbreviation;

    private ElementKind (String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public @NotNull String getAbbreviation() {
        return abbreviation;
    }
}
