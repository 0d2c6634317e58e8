// Stand-in for LiteOrm's AssignType: the bean sets its own key.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF
}
