/*
 * Contract a host screen implements to hear when PhotoEditor adds, removes or re-layers views on
 * the canvas, along with the element type and the view counts it passes.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

/**
 * Events that PhotoEditor reports about the views it places on the editor canvas.
 */
public interface EditorCallbacks {

    /**
     * A view was removed; index is the number of views still added.
     */
    void onEditorIndexChanged(int index);

    void onItemAdded(ElementType elementType);

    /**
     * A view of the given type was placed; count is the number of added views.
     */
    void onItemLayerChanged(ElementType elementType, int count);

    void onItemRemoved(ElementType elementType);
}
