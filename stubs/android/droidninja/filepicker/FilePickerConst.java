/*
 * Small stand-in written for this app for the droidninja file picker's constants (the library is
 * not served by the package registry): the request code and result extra of a document pick.
 */
package droidninja.filepicker;

public class FilePickerConst {

    public static final int REQUEST_CODE_DOC = 234;
    public static final String KEY_SELECTED_DOCS = "SELECTED_DOCS";
}
