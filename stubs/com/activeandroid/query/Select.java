// Stand-in for ActiveAndroid's Select: starts a query of whole rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
