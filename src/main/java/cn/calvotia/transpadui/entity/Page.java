package cn.calvotia.transpadui.entity;

/**
 * One launcher page row of tb_launcher_page.
 */
public class Page {

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
}
