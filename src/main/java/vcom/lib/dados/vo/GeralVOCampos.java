/*
 * Describes one selected column: the table alias it comes from, the column name, the name it is
 * returned as, and its type.
 */
package vcom.lib.dados.vo;

public class GeralVOCampos {
	public enum GeralVOCamposTipos {
		t_id,
		tInt,
		tVarChar,
		tFloat,
		tDate,
		tDateTime,
		tBit
	};
	private String origem;
	private String campo;
	private String alias;
	private GeralVOCamposTipos tipo;
	
	public GeralVOCampos(String origem, String campo, String alias, GeralVOCamposTipos tipo) {
		super();
		this.origem = origem;
		this.campo = campo;
		this.alias = alias;
		this.tipo = tipo;
	}
	public String getOrigem() {
		return origem;
	}
	public void setOrigem(String origem) {
		this.origem = origem;
	}
	public String getCampo() {
		return campo;
	}
	public void setCampo(String campo) {
		this.campo = campo;
	}
	public String getAlias() {
		// An empty alias falls back to the column name; a null alias throws.
		if (alias.equals("")) 
			return campo;
		else
			return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public GeralVOCamposTipos getTipo() {
		return tipo;
	}
	public void setTipo(GeralVOCamposTipos tipo) {
		this.tipo = tipo;
	}
	
	
}
