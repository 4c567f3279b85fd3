/*
 * A one-argument function whose behaviour kind selects: kind 0 renders one element while a list is
 * turned into a string, and any other kind treats argument as a String and applies it to each
 * Token through StringUtils.applyTo.
 */
package app.collections;

import kotlin.collections.AbstractList;
import kotlin.jvm.functions.Function1;
import app.text.StringUtils;
import app.text.Token;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringMapFunction extends Lambda implements Function1 {
    public final int kind;
    public final Object argument;

    public StringMapFunction(int kind, Object argument) {
        super(1);
        this.kind = kind;
        this.argument = argument;
    }

    @Override 
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // Prints the collection itself as "(this Collection)", so a collection that holds
                // itself does not recurse forever while building a string.
                AbstractList collection = (AbstractList) this.argument;
                return obj == collection ? "(this Collection)" : String.valueOf(obj);
                
            default:
                // Non-zero kinds need a non-null Token, so a null input fails the check named it
                // before applyTo runs.
                Token token = (Token) obj;
                Intrinsics.checkNotNullParameter(token, "it");
                return StringUtils.applyTo((String) this.argument, token);
        }
    }
}
