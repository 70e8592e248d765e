/*
 * Groups figure templates into named categories for selection. The full set is five fixed
 * categories plus a Custom one built from stored sequences. equals and hashCode both derive from
 * the title.
 */
package com.mitatix.stickfighter.figures;

import com.mitatix.stickfighter.storage.GameRepositoryHolder;

public class ObjectCategory {
	public final String title;
	/**
	 * The varargs array passed to the constructor is stored as given.
	 */
	public final FigureTemplate[] items;
	
	public final static ObjectCategory figures =
		new ObjectCategory("Figures", ItemTypes.stickFigure);
	public final static ObjectCategory weapons =
		new ObjectCategory("Weapons",
			ItemTypes.sword, ItemTypes.shield, 
			ItemTypes.battleAxe, ItemTypes.bow, 
			ItemTypes.pistol, ItemTypes.bazooka);
	public final static ObjectCategory ammo =
		new ObjectCategory("Ammo", ItemTypes.arrow, ItemTypes.bullet, ItemTypes.missile);
	public final static ObjectCategory shapes =
		new ObjectCategory("Shapes", ItemTypes.line, ItemTypes.circle, ItemTypes.curve, 
			ItemTypes.triangle, ItemTypes.square);
	public final static ObjectCategory misc =
		new ObjectCategory("Misc", ItemTypes.ladder, ItemTypes.stairs, ItemTypes.musicalNote);
	
	public final static ObjectCategory buildingBlocks =
		new ObjectCategory("Building blocks",
			ItemTypes.line, ItemTypes.circle, ItemTypes.curve);
	
	private ObjectCategory(String title, FigureTemplate... items) {
		this.title = title;
		this.items = items;
	}
	
	/**
	 * Primitives returns only the building blocks. Any other filter reloads custom objects into
	 * the shared FigureTemplate.cache on every call.
	 */
	public static ObjectCategory[] forFilter(CategoryFilter filter) {
        if (filter == CategoryFilter.Primitives)
        	return new ObjectCategory[] { buildingBlocks };
        
        // Each call replaces the static cache with the repository's current custom figures, and
        // its entries are treated as Sequence objects.
        FigureTemplate.cache = GameRepositoryHolder.getInstance().getCustomFigures();
        FigureTemplate[] itemsArray = new FigureTemplate[FigureTemplate.cache.size()];
        
        // Each custom template takes its id and name from the matching Sequence. An empty cache
        // yields a Custom category with no items.
        for(int i = 0; i < FigureTemplate.cache.size(); i++)
        	itemsArray[i] = new FigureTemplate(((Sequence) FigureTemplate.cache.get(i)).getId(),
        			((Sequence) FigureTemplate.cache.get(i)).getName(), null);
         
        // Unlike the static categories, Custom is rebuilt on every call. Two calls therefore
        // return distinct Custom instances, which still compare equal because their titles match.
        final ObjectCategory custom =
    		new ObjectCategory("Custom", itemsArray);
    	
    	return new ObjectCategory[] { 
    		ObjectCategory.figures,
            ObjectCategory.weapons, 
            ObjectCategory.ammo, 
            ObjectCategory.shapes, 
            ObjectCategory.misc, 
            custom
    	};
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectCategory &&
			((ObjectCategory) o).hashCode() == hashCode();
	}
	
	@Override
	public int hashCode() {
		return title.hashCode();
	}
}
