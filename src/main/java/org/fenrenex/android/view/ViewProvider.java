package org.fenrenex.android.view;

import android.view.View;

/**
 * Lets an object supply a View to show; AndroidGameDialog returns itself.
 */
public interface ViewProvider {

    View getView();
    
}
