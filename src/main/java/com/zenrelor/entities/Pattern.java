/*
 * Base class for pattern records, storing PatternDateTime and PatternDateTimeLocal as given at
 * construction.
 */
package com.zenrelor.entities;

import java.util.Date;

public class Pattern {

    public Pattern(Date patternDateTime, Date patternDateTimeLocal) {
        PatternDateTime = patternDateTime;
        PatternDateTimeLocal = patternDateTimeLocal;
    }

    public Date PatternDateTime;

    public Date PatternDateTimeLocal;

}
