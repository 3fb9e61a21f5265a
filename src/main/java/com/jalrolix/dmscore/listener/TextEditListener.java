/*
 * Callback after an EditText is edited, passing its text and the related order line.
 */
package com.jalrolix.dmscore.listener;

import android.text.Editable;
import android.widget.EditText;

import com.jalrolix.dmscore.model.report.OrderLine;

public interface TextEditListener {

    public void onTextEdited(EditText field, Editable text, OrderLine product);

}
