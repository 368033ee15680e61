package com.alveTro.dondeHacerlo;

/**
 * Datos de una habitación: nombre, descripción y precio.
 */
public class DetalleHabitacion {
	
	public String nombre;
	
	public String desc;
	
	public String precio;

	public DetalleHabitacion(String nombre, String desc, String precio){
		this.nombre=nombre;
		this.desc=desc;
		this.precio=precio;
	}	

}
