/*
 * Evaluates a parsed WHERE expression against one REST row at a time, using SQL three-valued
 * logic. accepts stores the row and then walks the expression tree with this visitor. Each visit
 * method leaves its outcome in the shared result field: a column value for column nodes, or TRUE,
 * FALSE or null (unknown) for conditions. Compound and negated nodes call value or test on their
 * operands, which re-enter the visitor and read result back at once. Because row and result are
 * instance fields, one filter evaluates one row at a time.
 */
package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference;
import com.ibm.fluidquery.sforcephoenix.api.query.Comparison;
import com.ibm.fluidquery.sforcephoenix.api.query.CompoundExpression;
import com.ibm.fluidquery.sforcephoenix.api.query.Conjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Disjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.query.FunctionCall;
import com.ibm.fluidquery.sforcephoenix.api.query.InList;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNotNull;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNull;
import com.ibm.fluidquery.sforcephoenix.api.query.Negation;
import com.ibm.fluidquery.sforcephoenix.api.query.ReferenceTraversal;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Applies a query's WHERE condition to the rows of a REST answer. A row is the values of the
 * table's columns in column order (RestConfig.Table.toRow); a comparison with null is unknown
 * (null) and no row meets it, even negated, as in SQL.
 */
public class RestFilter extends ExpressionVisitor {

  private final Expression where;
  /**
   * Set by accepts before each walk and read by visitColumn.
   */
  private Object[] row;
  /** The value of the last column visited, or the truth of the last condition (Boolean, null if unknown). */
  private Object result;

  public RestFilter( Expression where )
  {
    this.where = where;
  }

  /**
   * Whether the row meets the condition; every row meets an empty one.
   */
  public boolean accepts( Object[] values )
  {
    if( where == null ) {
      return( true );
    }
    row = values;
    return( test( where ) );
  }

  /**
   * Unknown (null) and FALSE both count as not met, so a row whose condition is unknown is
   * rejected.
   */
  private boolean test( Expression e )
  {
    e.accept( this );
    return( Boolean.TRUE.equals( result ) );
  }

  /**
   * Returns what the visit left in result, read before any other visit can overwrite it.
   */
  private Object value( Expression e )
  {
    e.accept( this );
    return( result );
  }

  @Override
  public void visitColumn( ColumnReference node ) throws DriverException
  {
    // Without a row (canBuild checks the condition) a column has no value.
    result = ( row == null ) ? null : row[ node.getColumn().getIndex() ];
  }

  @Override
  public void visitComparison( Comparison node ) throws DriverException
  {
    // The right side is a constant taken from the comparison node, not a column, and a null on
    // either side makes the comparison unknown.
    Object left  = value( node.getOperand() );
    Object right = node.getValue( null, null );
    if( left == null || right == null ) {
      result = null;
      return;
    }
    // LIKE works on the text forms of both sides.
    if( node.getOperator() == Expression.LIKE ) {
      result = like( left.toString(), right.toString() );
      return;
    }
    // Example: a column value Integer 5 against the constant 7 gives c < 0, so LT yields TRUE and
    // GE yields FALSE.
    int c = compare( left, right );
    switch( node.getOperator() ) {
      case Expression.EQ: result = c == 0; break;
      case Expression.NE: result = c != 0; break;
      case Expression.LT: result = c < 0;  break;
      case Expression.LE: result = c <= 0; break;
      case Expression.GT: result = c > 0;  break;
      case Expression.GE: result = c >= 0; break;
      default: throw ErrorFactory.create( 9936, "Operator " + node.getOperator() + " cannot be applied to REST rows." );
    }
  }

  /**
   * Numbers compare by value through BigDecimal, so Integer 5 equals Double 5.0. When only one
   * side is a Number, the text of both sides is parsed, so "10" against 9 gives 1 instead of the
   * text order where "10" sorts before "9"; if either text is not a number, the later rules apply.
   * A Boolean on either side parses both sides with parseBoolean, so "yes" counts as false.
   * Everything else compares as Java strings, case-sensitively.
   */
  private static int compare( Object a, Object b )
  {
    if( a instanceof Number && b instanceof Number ) {
      return( new BigDecimal( a.toString() ).compareTo( new BigDecimal( b.toString() ) ) );
    }
    if( a instanceof Number || b instanceof Number ) {
      try {
        return( new BigDecimal( a.toString().trim() ).compareTo( new BigDecimal( b.toString().trim() ) ) );
      } catch( NumberFormatException e ) {
        // not both numbers: compared as text
      }
    }
    if( a instanceof Boolean || b instanceof Boolean ) {
      return( Boolean.compare( Boolean.parseBoolean( a.toString() ), Boolean.parseBoolean( b.toString() ) ) );
    }
    return( a.toString().compareTo( b.toString() ) );
  }

  /**
   * Builds a regex where % matches any run of characters, _ matches one character and every other
   * character is quoted literally. matches needs the whole text to fit, so "ab%" accepts "abc" but
   * not "xabc".
   */
  private static boolean like( String text, String pattern )
  {
    StringBuilder regex = new StringBuilder();
    for( char ch : pattern.toCharArray() ) {
      regex.append( ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote( String.valueOf( ch ) ) );
    }
    return( text.matches( regex.toString() ) );
  }

  @Override
  public void visitConjunction( Conjunction expr ) throws DriverException
  {
    // TRUE only when every operand tests TRUE; otherwise FALSE if some operand is FALSE, else
    // unknown. For example, TRUE AND unknown is unknown, and FALSE AND unknown is FALSE.
    result = all( expr, true ) ? Boolean.TRUE : any( expr, Boolean.FALSE ) ? Boolean.FALSE : null;
  }

  @Override
  public void visitDisjunction( Disjunction expr ) throws DriverException
  {
    // all(expr, false) fails as soon as an operand is TRUE, which gives TRUE; otherwise the result
    // is unknown if some operand is unknown, else FALSE. For example, FALSE OR unknown is unknown.
    result = !all( expr, false ) ? Boolean.TRUE : any( expr, null ) ? null : Boolean.FALSE;
  }

  /** Whether an operand's truth is the given one (null: unknown). */
  private boolean any( CompoundExpression expr, Boolean truth )
  {
    // Each operand is visited again here, after all has already visited it.
    for( int i = 0; i < expr.getOperandCount(); i++ ) {
      if( Objects.equals( value( expr.getOperand( i ) ), truth ) ) {
        return( true );
      }
    }
    return( false );
  }

  /** AND: every operand true; OR (want false): no operand true. */
  private boolean all( CompoundExpression expr, boolean want )
  {
    for( int i = 0; i < expr.getOperandCount(); i++ ) {
      if( test( expr.getOperand( i ) ) != want ) {
        return( false );
      }
    }
    return( true );
  }

  @Override
  public void visitInList( InList node ) throws DriverException
  {
    // Only a null column value makes IN unknown; null entries in the list are skipped and never
    // match, so the result is otherwise TRUE or FALSE.
    Object left = value( node.getOperand() );
    if( left == null ) {
      result = null;
      return;
    }
    boolean found = false;
    for( Object v : node.getValues( null, null ) ) {
      found |= left != null && v != null && compare( left, v ) == 0;
    }
    result = found;
  }

  @Override
  public void visitIsNull( IsNull node ) throws DriverException
  {
    // IS NULL and IS NOT NULL give TRUE or FALSE, never unknown, so a negation around them is
    // always decided.
    result = value( node.getOperand() ) == null;
  }

  @Override
  public void visitIsNotNull( IsNotNull node ) throws DriverException
  {
    result = value( node.getOperand() ) != null;
  }

  @Override
  public void visitNegation( Negation node ) throws DriverException
  {
    // NOT keeps unknown as unknown, and any non-null outcome other than TRUE becomes TRUE.
    Object inner = value( node.getInner() );
    result = ( inner == null ) ? null : Boolean.valueOf( !Boolean.TRUE.equals( inner ) );
  }

  @Override
  public void visitFunction( FunctionCall node ) throws DriverException
  {
    // Function calls are raised as errors instead of being evaluated.
    throw ErrorFactory.create( 9936, "Function " + node.getName() + " cannot be applied to REST rows." );
  }

  @Override
  public void visitTraversal( ReferenceTraversal node ) throws DriverException
  {
    // A row holds only its own column values, so a traversal is rejected.
    throw ErrorFactory.create( 9936, "A REST table has no references." );
  }
}
