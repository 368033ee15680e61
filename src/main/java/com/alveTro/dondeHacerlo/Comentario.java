/*
 * Plain public-field holder for one comment's id, name, date and text.
 */
package com.alveTro.dondeHacerlo;

public class Comentario {
	
	public int id;
	public String nombre;
	public String fecha;
	public String comentario;
	
}
