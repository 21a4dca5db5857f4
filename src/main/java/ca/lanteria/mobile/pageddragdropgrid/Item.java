/*
 * Contract for an entry in a paged drag-and-drop grid: identity, display name, type code, and
 * position as page id plus index.
 */
package ca.lanteria.mobile.pageddragdropgrid;

public interface Item {
	long getId();
	
	void setId(long id);
	
	int getType();
	
	String getName();
	
	void setName(String name);
	
	int getPageId();
	
	void setPageId(int pageId);
	
	int getIndex();
	
	void setIndex(int index);
	
	/**
	 * Values returned by getType to say what kind of grid entry this is.
	 */
	static final int TYPE_APPLICATION = 0;
	
	static final int TYPE_VIEW = 1;
	
	static final int TYPE_FOLDER = 2;
	
	static final int TYPE_NOAPP = 3;
}
