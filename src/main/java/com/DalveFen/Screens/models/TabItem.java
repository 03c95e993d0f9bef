package com.DalveFen.Screens.models;

/**
 * The Class TabItem is used as the model for Tab Bar
 */
public class TabItem {

    /** The sections id.  */
    private long sectionId = -1;
	
	/** The resource id. */
	private int resourceId;
	
	/** The tab name. */
	private String tabName;
	
	/** The selected resource id. */
	private int selectedResourceId;
	
	/** The enable colour. */
	private int enableColour;
	
	/** The disable colour. */
	private int disableColour;

	/**
	 * instantiate TabItem
	 */
	public TabItem(int resourceId, String tabName, int selectedResourceId, int enableColour, int disableColour) {
		// Resource ids and colours are all plain ints with no checks, so passing them in the wrong
		// order still compiles but swaps the icons or colours.
		this.resourceId = resourceId;
		this.tabName = tabName;
		this.selectedResourceId = selectedResourceId;
		this.enableColour = enableColour;
		this.disableColour = disableColour;
	}

    /**
     * sectionId starts at -1 and no constructor sets it, so a tab keeps -1 until setSectionId is
     * called.
     */
    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    /**
	 * Access method for the resourceId property.
	 *
	 * @return   the current value of the resourceId property
	 */
    public int getResourceId() {
		return this.resourceId;
	}

	/**
	 * Sets the value of the resourceId property.
	 *
	 * @param resourceId sets the resourceId property to the specify value.
	 */
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Access method for the tabName property.
	 *
	 * @return   the current value of the tabName property
	 */
    public String getTabName() {
		return this.tabName;
	}

	/**
	 * Sets the value of the tabName property.
	 *
	 * @param tabName sets the tabName property to the specify value.
	 */
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	/**
	 * Access method for the selectedResourceId property.
	 *
	 * @return   the current value of the selectedResourceId property
	 */
    public int getSelectedResourceId() {
		return this.selectedResourceId;
	}

	/**
	 * Sets the value of the selectedResourceId property.
	 *
	 * @param selectedResourceId sets the selectedResourceId property to the specify value.
	 */
	public void setSelectedResourceId(int selectedResourceId) {
		this.selectedResourceId = selectedResourceId;
	}

	/**
	 * Access method for the enableColour property.
	 *
	 * @return   the current value of the enableColour property
	 */
    public int getEnableColour() {
		return this.enableColour;
	}

	/**
	 * Sets the value of the enableColour property.
	 *
	 * @param enableColour sets the enableColour property to the specify value.
	 */
	public void setEnableColour(int enableColour) {
		this.enableColour = enableColour;
	}

	/**
	 * Access method for the disableColour property.
	 *
	 * @return   the current value of the disableColour property
	 */
    public int getDisableColour() {
		return this.disableColour;
	}

	/**
	 * Sets the value of the disableColour property.
	 *
	 * @param disableColour sets the disableColour property to the specify value.
	 */
	public void setDisableColour(int disableColour) {
		this.disableColour = disableColour;
	}
}
