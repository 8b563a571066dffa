package info.quanovan.superdownload.bean;

/**
 * Pairs a selected count with an overall count; both are set at construction and may change later,
 * without range checks.
 */
public class SelectionCount {
    private int select;
    private int all;

    public SelectionCount(int select, int all) {
        this.select = select;
        this.all = all;
    }

    public int getAll() {
        return all;
    }

    public int getSelect() {
        return select;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
