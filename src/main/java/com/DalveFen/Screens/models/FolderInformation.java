package com.DalveFen.Screens.models;

/**
 * A folder of the folder chain of a vehicle (its folder and the parents), shown in the folder spinner
 * of the add-custom-field dialogs.
 */
public class FolderInformation {

    private final String folderName;
    private final long folderId;

    public FolderInformation(String folderName, long folderId) {
        this.folderName = folderName;
        this.folderId = folderId;
    }

    public long getFolderId() {
        return folderId;
    }

    /** The text the spinner's ArrayAdapter shows for this folder. */
    @Override
    public String toString() {
        return folderName;
    }
}
