/*
 * DQL lexer and parser. Builds an AST that the tree grammar DqlTree turns into the DQL model
 * (com.hp.systinet.dql.model). Keywords are case-insensitive; identifiers are plain
 * ([a-zA-Z_][a-zA-Z0-9_]*) or "quoted" and are kept as written. Any syntax error throws a
 * DqlParseExceptionImpl (type PARSER) carrying the line and column of the offending input.
 */
grammar Dql;

options {
    output = AST;
    ASTLabelType = CommonTree;
    memoize = true;
}

tokens {
    SELECT_STATEMENT;
    SUBSELECT;
    SELECT_ITEMS;
    SELECT_ITEM;
    FROM_ITEMS;
    ARTIFACT_REF;
    MODIFIERS;
    SUBQUERY_REF;
    FIXED_PROPERTY;
    UNION_ALL;
    WRAPPED_SELECT;
    ORDER_ITEM;
    PROPERTY_REF;
    FUNCTION;
    CASE_WHEN;
    WRAPPED_EXPRESSION;
    SCALAR_SELECT;
    UNARY_MINUS;
    UNARY_PLUS;
    WRAPPED_CONDITION;
    IS_NULL;
    IN_LIST;
    IN_SELECT;
    IN_MACRO;
    MACRO;
    BIND_CONDITION;
    ID_ITEM;
}

@header {
package com.hp.systinet.dql.gen;

import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.model.ArtifactRef;
import com.hp.systinet.dql.impl.parser.DqlParseExceptionImpl;
}

@lexer::header {
package com.hp.systinet.dql.gen;

import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.impl.parser.DqlParseExceptionImpl;
}

@members {
    /** Stops at the first syntax error instead of recovering: throws it with its position. */
    @Override
    public void reportError(RecognitionException e) {
        throw new DqlParseExceptionImpl(DqlParseException.Type.PARSER, getErrorMessage(e, getTokenNames()), e);
    }

    /** Failed validating predicates (a modifier name, a bare native fragment as condition) read as such. */
    @Override
    public String getErrorMessage(RecognitionException e, String[] tokenNames) {
        if (e instanceof FailedPredicateException && ((FailedPredicateException) e).ruleName.equals("modifier")) {
            return "unknown modifier " + getTokenErrorDisplay(e.token);
        }
        if (e instanceof FailedPredicateException) {
            return "condition expected, found " + getTokenErrorDisplay(e.token);
        }
        return super.getErrorMessage(e, tokenNames);
    }

    /**
     * Whether the tokens from start to stop are just native(...), which may stand as a condition;
     * the native arguments hold no parenthesis, so its first ')' closes it.
     */
    private boolean isBareNative(Token start, Token stop) {
        if (start.getType() != NATIVE) {
            return false;
        }
        int index = start.getTokenIndex() + 1;
        while (!input.get(index).getText().equals(")")) {
            index++;
        }
        return index == stop.getTokenIndex();
    }

    private static boolean isModifierName(String name) {
        for (ArtifactRef.Modifier modifier : ArtifactRef.Modifier.values()) {
            if (modifier.name().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}

@lexer::members {
    /** Stops at the first bad character instead of skipping it: throws it with its position. */
    @Override
    public void reportError(RecognitionException e) {
        throw new DqlParseExceptionImpl(DqlParseException.Type.PARSER, getErrorMessage(e, getTokenNames()), e);
    }
}

// ---------------------------------------------------------------- entry points

dql
    : statement EOF!
    ;

dql_expression
    : expression EOF!
    ;

dql_condition
    : condition EOF!
    ;

statement
    : selectStatement
    | assertStatement
    ;

// ---------------------------------------------------------------- statements

assertStatement
    : ASSERT^ condition
    ;

selectStatement
    : selectPart orderBy? -> ^(SELECT_STATEMENT selectPart orderBy?)
    ;

orderBy
    : ORDER BY orderItem (',' orderItem)* -> ^(ORDER orderItem+)
    ;

orderItem
    : expression (ASC | DESC)? -> ^(ORDER_ITEM expression ASC? DESC?)
    ;

/* Set operators all bind alike and nest to the left: a union b except c = (a union b) except c. */
selectPart
    : (selectTerm -> selectTerm)
      (setOperator right=selectTerm -> ^(setOperator $selectPart $right))*
    ;

setOperator
    : UNION ALL -> UNION_ALL[$UNION]
    | UNION
    | INTERSECT
    | EXCEPT
    ;

selectTerm
    : subselect
    | '(' selectPart ')' -> ^(WRAPPED_SELECT selectPart)
    | nativeSql
    ;

subselect
    : SELECT DISTINCT? selectItem (',' selectItem)*
      FROM fromItems
      (WHERE where=condition)?
      (GROUP BY expression (',' expression)*)?
      (HAVING having=condition)?
      -> ^(SUBSELECT DISTINCT? ^(SELECT_ITEMS selectItem+) fromItems
            ^(WHERE $where)? ^(GROUP expression+)? ^(HAVING $having)?)
    ;

selectItem
    : expression (AS? identifier)? -> ^(SELECT_ITEM expression identifier? AS?)
    ;

// ---------------------------------------------------------------- from

/* The first item, then further items after commas and joins, all in one flat list. */
fromItems
    : fromItemList -> ^(FROM_ITEMS fromItemList)
    ;

fromItemList
    : fromItem (','! fromItem | join)*
    ;

fromItem
    : aliasedRef
    | fixedProperty
    ;

aliasedRef
    : artifactRef
    | subqueryRef
    ;

artifactRef
    : name=identifier alias=identifier? modifiers?
      -> ^(ARTIFACT_REF $name $alias? modifiers?)
    ;

modifiers
    : '[' modifier (',' modifier)* ']' -> ^(MODIFIERS modifier+)
    ;

/* A modifier is a plain identifier naming an ArtifactRef.Modifier (not a reserved word). */
modifier
    : {isModifierName(input.LT(1).getText())}? ID
    ;

subqueryRef
    : '(' selectPart ')' identifier? -> ^(SUBQUERY_REF selectPart identifier?)
    ;

fixedProperty
    : FIXED propertyRef identifier -> ^(FIXED_PROPERTY propertyRef identifier)
    ;

join
    : (INNER | LEFT)? JOIN aliasedRef (USING propertyRef)? (ON condition)?
      -> ^(JOIN INNER? LEFT? aliasedRef ^(USING propertyRef)? ^(ON condition)?)
    ;

// ---------------------------------------------------------------- conditions

condition
    : andCondition ((OR andCondition)+ -> ^(OR andCondition+) | -> andCondition)
    ;

andCondition
    : notCondition ((AND notCondition)+ -> ^(AND notCondition+) | -> notCondition)
    ;

notCondition
    : NOT notCondition -> ^(NOT notCondition)
    | predicate
    ;

predicate
    : EXISTS '(' selectPart ')' -> ^(EXISTS selectPart)
    | ('(' condition ')') => '(' condition ')' -> ^(WRAPPED_CONDITION condition)
    | bindCondition
    | left=expression
      ( comparisonOperator right=expression -> ^(comparisonOperator $left $right)
      | IS NOT? NULL -> ^(IS_NULL $left NOT?)
      | NOT? LIKE pattern=expression (ESCAPE STRING)? -> ^(LIKE $left $pattern NOT? ^(ESCAPE STRING)?)
      | NOT? IN inTail -> ^(IN $left inTail NOT?)
      | {isBareNative($left.start, $left.stop)}? -> $left
      )
    ;

inTail
    : ('(' selectPart ')') => '(' selectPart ')' -> ^(IN_SELECT selectPart)
    | '(' expression (',' expression)* ')' -> ^(IN_LIST expression+)
    | macro -> ^(IN_MACRO macro)
    ;

comparisonOperator
    : EQ | NEQ | GT | GE | LT | LE
    ;

macro
    : MACRO_NAME '(' (expression (',' expression)*)? ')' -> ^(MACRO MACRO_NAME expression*)
    ;

bindCondition
    : BIND '(' propertyRef (',' identifier)? ')' -> ^(BIND_CONDITION propertyRef identifier?)
    ;

// ---------------------------------------------------------------- expressions

expression
    : multiplicativeExpression ((PLUS^ | MINUS^ | CONCAT^) multiplicativeExpression)*
    ;

multiplicativeExpression
    : unaryExpression ((STAR^ | SLASH^) unaryExpression)*
    ;

unaryExpression
    : MINUS unaryExpression -> ^(UNARY_MINUS unaryExpression)
    | PLUS unaryExpression -> ^(UNARY_PLUS unaryExpression)
    | primaryExpression
    ;

primaryExpression
    : NUMBER
    | STRING
    | NSTRING
    | NULL
    | VARIABLE
    | NAMED_VARIABLE
    | caseExpression
    | (ID '(') => functionCall
    | propertyRef
    | ('(' selectStatement ')') => '(' selectStatement ')' -> ^(SCALAR_SELECT selectStatement)
    | '(' expression ')' -> ^(WRAPPED_EXPRESSION expression)
    | nativeSql
    ;

caseExpression
    : CASE whenClause+ (ELSE expression)? END -> ^(CASE whenClause+ ^(ELSE expression)?)
    ;

whenClause
    : WHEN condition THEN expression -> ^(CASE_WHEN condition expression)
    ;

functionCall
    : ID '(' ( STAR ')' -> ^(FUNCTION ID STAR)
             | DISTINCT? (expression (',' expression)*)? ')' -> ^(FUNCTION ID DISTINCT? expression*)
             )
    ;

propertyRef
    : identifier ('.' identifier)* -> ^(PROPERTY_REF identifier+)
    ;

identifier
    : ID
    | QUOTED_ID
    ;

// ---------------------------------------------------------------- native SQL

/* native('raw sql', column type, ...): the SQL text is a string literal. */
nativeSql
    : NATIVE '(' STRING (',' idItem)* ')' -> ^(NATIVE STRING idItem*)
    ;

idItem
    : column=identifier type=identifier? -> ^(ID_ITEM $column $type?)
    ;

// ---------------------------------------------------------------- lexer

SELECT : S E L E C T;
DISTINCT : D I S T I N C T;
AS : A S;
FROM : F R O M;
WHERE : W H E R E;
GROUP : G R O U P;
BY : B Y;
HAVING : H A V I N G;
ORDER : O R D E R;
ASC : A S C;
DESC : D E S C;
UNION : U N I O N;
ALL : A L L;
INTERSECT : I N T E R S E C T;
EXCEPT : E X C E P T;
JOIN : J O I N;
INNER : I N N E R;
LEFT : L E F T;
ON : O N;
USING : U S I N G;
FIXED : F I X E D;
AND : A N D;
OR : O R;
NOT : N O T;
IS : I S;
NULL : N U L L;
LIKE : L I K E;
ESCAPE : E S C A P E;
IN : I N;
EXISTS : E X I S T S;
CASE : C A S E;
WHEN : W H E N;
THEN : T H E N;
ELSE : E L S E;
END : E N D;
BIND : B I N D;
NATIVE : N A T I V E;
ASSERT : A S S E R T;

EQ : '=';
NEQ : '<>' | '!=';
GE : '>=';
GT : '>';
LE : '<=';
LT : '<';
PLUS : '+';
MINUS : '-';
STAR : '*';
SLASH : '/';
CONCAT : '||';

NSTRING : ('n' | 'N') '\'' (~'\'' | '\'\'')* '\'';
STRING : '\'' (~'\'' | '\'\'')* '\'';
NUMBER : DIGIT+ ('.' DIGIT+)?;
VARIABLE : '?';
NAMED_VARIABLE : ':' LETTER (LETTER | DIGIT)*;
MACRO_NAME : '#' LETTER (LETTER | DIGIT)*;
ID : LETTER (LETTER | DIGIT)*;
QUOTED_ID : '"' (~'"')* '"';

WS : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; };

fragment LETTER : 'a'..'z' | 'A'..'Z' | '_';
fragment DIGIT : '0'..'9';
fragment A : 'a' | 'A';
fragment B : 'b' | 'B';
fragment C : 'c' | 'C';
fragment D : 'd' | 'D';
fragment E : 'e' | 'E';
fragment F : 'f' | 'F';
fragment G : 'g' | 'G';
fragment H : 'h' | 'H';
fragment I : 'i' | 'I';
fragment J : 'j' | 'J';
fragment K : 'k' | 'K';
fragment L : 'l' | 'L';
fragment M : 'm' | 'M';
fragment N : 'n' | 'N';
fragment O : 'o' | 'O';
fragment P : 'p' | 'P';
fragment Q : 'q' | 'Q';
fragment R : 'r' | 'R';
fragment S : 's' | 'S';
fragment T : 't' | 'T';
fragment U : 'u' | 'U';
fragment V : 'v' | 'V';
fragment W : 'w' | 'W';
fragment X : 'x' | 'X';
fragment Y : 'y' | 'Y';
fragment Z : 'z' | 'Z';
