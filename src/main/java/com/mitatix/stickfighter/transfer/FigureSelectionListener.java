/*
 * Callback that receives the id of the figure picked in SelectFigureDialog.
 */
package com.mitatix.stickfighter.transfer;

public interface FigureSelectionListener {
    public void onFigureSelected(long figureId);
}
