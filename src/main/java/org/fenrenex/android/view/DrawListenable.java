package org.fenrenex.android.view;

public interface DrawListenable extends DrawListenerView {
}
