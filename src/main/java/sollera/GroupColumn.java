/*
 * Lists the columns of the group member table with their captions, maps them to and from column
 * indexes by declaration order, and allows editing only in the network ID column.
 */
package sollera;

/**
 * The columns of the table of group members. NETWORK_ID is the first column, because the table
 * model keeps the member's GroupTreeNodeObject in column 0.
 */
public enum GroupColumn {

	NETWORK_ID("Network-ID"),
	SYSTEM_ID("System-ID"),
	SYSTEM_Description("Description"),
	SYSTEM_Valid("Valid");

	private String caption;

	private GroupColumn(String caption) {
		this.caption = caption;
	}

	/**
	 * Returns the index of the column in the table.
	 * @param groupColumn the column
	 * @return the index
	 */
	public static int getIndex(GroupColumn groupColumn) {
		// The index is the declaration position, so reordering the constants moves the columns.
		return groupColumn.ordinal();
	}

	/**
	 * Returns the column with the given index in the table.
	 * @param index the index
	 * @return the column
	 */
	public static GroupColumn getGroupColumnByIndex(int index) {
		// An index outside 0 to 3 throws an ArrayIndexOutOfBoundsException.
		return values()[index];
	}

	/**
	 * Only the network ID can be edited in the table.
	 * @return true, if the cells of this column can be edited
	 */
	public boolean isEditable() {
		return this == NETWORK_ID;
	}

	/**
	 * Returns the caption of the column.
	 * @return the caption
	 */
	@Override
	public String toString() {
		return caption;
	}

}
