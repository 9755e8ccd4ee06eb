/*
 * Adds an int id, fixed at construction, and a mutable version starting at 1 to the ApiPara lists.
 */
package app.api2;

public class IntApiPara extends ApiPara {
    public final int id;
    public int version = 1;

    public IntApiPara(int _id) {
        id = _id;
    }
}
