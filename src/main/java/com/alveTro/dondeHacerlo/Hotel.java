/*
 * Holds one hotel's listing data, orders hotels by distance and makes partial copies.
 */
package com.alveTro.dondeHacerlo;

import java.util.ArrayList;

public class Hotel implements Comparable {
	public int id;
	public String nombre;
	public String direccion;
	public String localidad;
	public String provincia;
	public String pais = "";
	public int premiumLevel = 0;
	public Boolean isPremium = false;
	public String promocion = "";
	public String tel;
	public String web;
	public float rating;
	public float latitud;
	public float longitud;
	public int cantCalificaciones;
	public int cantComment;
	public int cantLiked;
	public int alreadyLiked;
	public String moneda;
	public String logo;
	public Boolean isExcluded = false;
	ArrayList<Foto> pics = new ArrayList<Foto>();
	ArrayList<DetalleHabitacion> detalleHabitaciones = new ArrayList<DetalleHabitacion>();
	public float distance;
	ArrayList<Servicio> servicios = new ArrayList<Servicio>();
	ArrayList<Tarjeta> tarjetas = new ArrayList<Tarjeta>();
		

	/**
	 * Sorts in ascending order of distance. For example, a hotel 1.5 away compared with one 3.0
	 * away gives -1, and equal distances give 0.
	 */
	public int compareTo(Object other) {
	      Hotel h2 = (Hotel) other;
	      return distance < h2.distance ? -1 : distance > h2.distance ? 1 : 0;
	    }
	
	/**
	 * Copies only the id, name, address, contact and coordinate fields. Everything else, including
	 * distance, rating and the photo and service lists, keeps its field-initializer value.
	 */
	public Hotel clone(){
		Hotel h = new Hotel();
		h.id = this.id;
		h.nombre = this.nombre;
		h.localidad = this.localidad;
		h.provincia = this.provincia;
		h.direccion = this.direccion;
		h.tel = this.tel;
		h.web = this.web;
		h.latitud = this.latitud;
		h.longitud = this.longitud;
		return h;		
	}
}
