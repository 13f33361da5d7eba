/*
 * Small stand-in written for this app for the droidninja file picker's document orders (the
 * library is not served by the package registry): the one order the app asks for.
 */
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    name
}
