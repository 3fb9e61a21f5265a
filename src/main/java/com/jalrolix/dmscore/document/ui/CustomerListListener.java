package com.jalrolix.dmscore.document.ui;

import com.jalrolix.dmscore.listener.RowListener;

/** Listener of the customer rows of the document screens (row actions). */
public interface CustomerListListener extends RowListener {
}
