package in.dortalin.model;

/**
 * One drawer row: an icon drawable and its label.
 */
public class DataModel {

    public int icon;
    public String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
