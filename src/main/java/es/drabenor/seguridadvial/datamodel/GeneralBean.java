package es.drabenor.seguridadvial.datamodel;

/**
 * Base of the catalogue beans: an id the server accepts as a key and a name shown in the lists.
 */
public class GeneralBean {
	/**
	 * Both stay null until set; listaGeneral fills them from the JSON "id" and "name".
	 */
	private String id = null;
	private String name = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
