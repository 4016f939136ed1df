package org.fenrenex.android.view;

public interface DrawListener extends OnDrawListener {
}
