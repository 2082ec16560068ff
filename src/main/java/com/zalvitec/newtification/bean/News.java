/*
 * A plain mutable holder for one news item: its id, a highlight flag, a country/category label,
 * source site, time text, title, body, article URL and image URL. It implements Serializable so
 * that a whole item can go into an Intent extra. That is how the push listener passes it to
 * NotificationActionService for the read-later and remove buttons.
 */
package com.zalvitec.newtification.bean;

import java.io.Serializable;

public class News implements Serializable{

    private String idNoticia;
    private boolean destaque;
    /**
     * The constructor argument named pais fills this field. The push listener puts its read-later
     * label here, not a country.
     */
    private String paisCateg;
    private String site;
    private String hora;
    private String titulo;
    private String noticia;
    private String urlNoticia;
    private String urlImg;

    /**
     * The arguments are positional and mostly Strings, so swapping two of them still compiles. The
     * order is id, highlight flag, label, site, time, title, body, article URL, image URL.
     */
    public News(String id_noticia, boolean destaque, String pais, String site, String hora, String titulo, String noticia, String url_noticia, String url_img) {
        this.idNoticia = id_noticia;
        this.destaque = destaque;
        this.paisCateg = pais;
        this.site = site;
        this.hora = hora;
        this.titulo = titulo;
        this.noticia = noticia;
        this.urlNoticia = url_noticia;
        this.urlImg = url_img;
    }

    public String getIdNoticia() {
        return idNoticia;
    }

    public void setIdNoticia(String idNoticia) {
        this.idNoticia = idNoticia;
    }

    public boolean isDestaque() {
        return destaque;
    }

    public void setDestaque(boolean destaque) {
        this.destaque = destaque;
    }

    public String getPaisCateg() {
        return paisCateg;
    }

    public void setPaisCateg(String pais) {
        this.paisCateg = pais;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getNoticia() {
        return noticia;
    }

    public void setNoticia(String noticia) {
        this.noticia = noticia;
    }

    public String getUrlNoticia() {
        return urlNoticia;
    }

    public void setUrlNoticia(String urlNoticia) {
        this.urlNoticia = urlNoticia;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }
}
