// Stand-in for ActiveAndroid's From: a query of one model's table; where-arguments are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {
    private final Class<T> type;
    private String where;
    private String[] args;
    private String orderBy;

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) this.args[i] = String.valueOf(args[i]);
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> execute() {
        return query(null);
    }

    public T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        String table = Model.tableName(type);
        List<T> rows = new ArrayList<>();
        Cursor c = ActiveAndroid.getDatabase().query(table, null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) rows.add(Model.fromCursor(type, c));
        } finally {
            c.close();
        }
        return rows;
    }
}
