package com.ibm.fluidquery.postgresql.util.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Records a code review finding on the element it marks.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ReviewNote {
	String date();

	String author();

	String reference();
}
