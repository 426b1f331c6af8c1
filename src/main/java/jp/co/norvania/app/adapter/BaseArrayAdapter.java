/*
 * Passing 0 as the resource leaves ArrayAdapter no row layout, so subclasses must override
 * getView.
 */
package jp.co.norvania.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Array adapter whose subclasses build their own rows in getView.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    public BaseArrayAdapter(Context context) {
        super(context, 0);
    }
}
