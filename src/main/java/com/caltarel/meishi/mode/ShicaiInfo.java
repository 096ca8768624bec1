/*
 * Serializable item of four strings whose equality and hash cover all four fields, so sets and
 * maps treat items with matching ft, id, img and t as one.
 */
package com.caltarel.meishi.mode;

import java.io.Serializable;

public class ShicaiInfo implements Serializable{
	public String ft;
	public String id;
	public String img;
	public String t;

	@Override
	public int hashCode() {
		// Standard multiply-by-31 fold where a null field adds 0. For example, with every field
		// null the loop gives 1×31⁴ = 923521.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ft == null) ? 0 : ft.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((img == null) ? 0 : img.hashCode());
		result = prime * result + ((t == null) ? 0 : t.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of any subclass never equals a plain
		// ShicaiInfo.
		if (getClass() != obj.getClass())
			return false;
		ShicaiInfo other = (ShicaiInfo) obj;
		if (ft == null) {
			if (other.ft != null)
				return false;
		} else if (!ft.equals(other.ft))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (img == null) {
			if (other.img != null)
				return false;
		} else if (!img.equals(other.img))
			return false;
		if (t == null) {
			if (other.t != null)
				return false;
		} else if (!t.equals(other.t))
			return false;
		return true;
	}
}
