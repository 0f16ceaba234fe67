package model;

/**
 * A sticker category: its name and the asset path of the image that stands for it.
 */
public class OverlayItem {

    private final String name;
    private final String fileName;

    public OverlayItem(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
