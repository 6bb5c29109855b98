/*
 * With no fields, each instance that Gson writes in PreferenceManager.setDpItems becomes {}.
 */
package velnodor.downloadinstadp.Model;

public class DpItem {
}
