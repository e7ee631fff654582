/*
 * Sorts publications with the current publication first, then those on the device, then the rest,
 * with names in natural String order inside each group.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.valueobjects.Publication;

import java.util.Comparator;

public class PublicationComparator implements Comparator<Publication>{
	@Override
	public int compare(Publication p1, Publication p2) {

		if(p1.isCurrentPublication){
			return -1;
		} else if(p2.isCurrentPublication){
			return 1;
		} else if (p1.isOnDevice && !p2.isOnDevice){
			return -1;
		} else if (!p1.isOnDevice && p2.isOnDevice){
			return 1;
		} else {
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null p1 name
			// throws.
			return p1.publicationName.compareTo(p2.publicationName);
		}
	}
}
