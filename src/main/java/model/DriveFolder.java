package model;

/**
 * A Google Drive folder: its id and name.
 */
public class DriveFolder {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
