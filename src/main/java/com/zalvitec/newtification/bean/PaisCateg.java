/*
 * A mutable pairing of a country and a news category, each kept as a display name and an
 * abbreviation, plus a flag saying whether the pair is switched on. Unlike News it does not
 * implement Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.zalvitec.newtification.bean;

public class PaisCateg {

    private String pais;
    private String categoria;
    private String sigla_pais;
    private String sigla_categoria;

    /**
     * This field is package-private, unlike the others, so code in the same package can read or
     * write it without going through isAtivado.
     */
    boolean ativado;

    public PaisCateg(String pais, String categoria, String sigla_pais, String sigla_categoria, boolean ativado) {
        this.pais = pais;
        this.categoria = categoria;
        this.sigla_pais = sigla_pais;
        this.sigla_categoria = sigla_categoria;
        this.ativado = ativado;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }


    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getSigla_pais() {
        return sigla_pais;
    }

    public void setSigla_pais(String sigla_pais) {
        this.sigla_pais = sigla_pais;
    }

    public String getSigla_categoria() {
        return sigla_categoria;
    }

    public void setSigla_categoria(String sigla_categoria) {
        this.sigla_categoria = sigla_categoria;
    }

    public boolean isAtivado() {
        return ativado;
    }

    public void setAtivado(boolean ativado) {
        this.ativado = ativado;
    }
}
