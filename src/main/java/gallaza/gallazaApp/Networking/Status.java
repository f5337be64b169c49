/*
 * The three states a Resource carries: success, error or loading.
 */
package gallaza.gallazaApp.Networking;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
