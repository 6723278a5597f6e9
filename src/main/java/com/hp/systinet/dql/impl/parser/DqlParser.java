/*
 * Turns DQL text into model objects in two ANTLR passes: the generated lexer and parser build a
 * syntax tree, then the DqlTree tree grammar walks that tree to produce a DqlStatement, Expression
 * or Condition. Each public entry point supplies a ParserHandler that picks the matching start
 * rule for both passes. The shared protected parse method drives this pipeline, wraps recognition
 * errors and emits diagnostics. The only state kept between calls is the debug level, which
 * decides whether input, tokens and tree are logged always, only on failure, or never.
 */
package com.hp.systinet.dql.impl.parser;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlParseException;
import com.hp.systinet.dql.gen.DqlLexer;
import com.hp.systinet.dql.gen.DqlTree;
import com.hp.systinet.dql.model.Condition;
import com.hp.systinet.dql.model.DqlStatement;
import com.hp.systinet.dql.model.Expression;

import java.util.Iterator;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RuleReturnScope;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.Tree;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses DQL using ANTLR based parser.
 */
public class DqlParser {

    /**
     * Pairs the start rule of the generated text parser, which returns an AST scope of type S,
     * with the start rule of the tree grammar, which returns the model object T. Both must target
     * the same grammar fragment.
     */
    interface ParserHandler<S extends RuleReturnScope, T> {        
        S parse(com.hp.systinet.dql.gen.DqlParser dqlParser) throws RecognitionException;    
        T parse(DqlTree dqlTree) throws RecognitionException;        
    }

	public enum DebugLevel {
        NONE, // printing is disabled
        ON_ERROR, // print only in error cases
        ALL // print everywhere
    }

    /**
     * Defaults to NONE, so nothing is logged unless a caller raises it.
     */
    private DebugLevel debugLevel = DebugLevel.NONE;

    private static final Log log = LogFactory
            .getLog("com.hp.systinet.dql.impl.parser.DqlParser");

    public DebugLevel getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(DebugLevel debugLevel) {
		this.debugLevel = debugLevel;
	}

	/**
     * Parse DQL expression to {@link DqlStatement} model.
     * 
     * @param dqlString
     *            DQL to parse
     * @return parsed DQL expression; null if <code>dqlString</code> is null.
     * @throws DqlParseException
     *             when DQL text is not parseable.
     */
    public DqlStatement parse(String dqlString) {
        return parse(dqlString, new ParserHandler<com.hp.systinet.dql.gen.DqlParser.dql_return, DqlStatement>() {

            public com.hp.systinet.dql.gen.DqlParser.dql_return parse(com.hp.systinet.dql.gen.DqlParser dqlParser)
                    throws RecognitionException {
                return dqlParser.dql();
            }

            public DqlStatement parse(DqlTree dqlTree) throws RecognitionException {
                DqlTree.dql_return dqlResult = dqlTree.dql();
                return dqlResult._dql;
            }
        });        
    }
    
    /**
     * Parse DQL from partial select statements to {@link Expression} model.
     *
     * @param dqlString
     *      DQL to parse
     * @return parsed DQL expression; null if <code>dqlString</code> is null.
     * @throws DqlParseException
     *      when DQL text is not parseable.
     */
    public Expression parseExpression(String dqlString) {
        return parse(dqlString, new ParserHandler<com.hp.systinet.dql.gen.DqlParser.dql_expression_return, Expression>() {

            public com.hp.systinet.dql.gen.DqlParser.dql_expression_return parse(com.hp.systinet.dql.gen.DqlParser dqlParser)
                    throws RecognitionException {
                return dqlParser.dql_expression();
            }

            public Expression parse(DqlTree dqlTree) throws RecognitionException {
                DqlTree.expression_fragment_return fragmentResult = dqlTree.expression_fragment();
                return fragmentResult._dql;
            }
        });

    }


    public Condition parseCondition(String dqlString) {
        return parse(dqlString, new ParserHandler<com.hp.systinet.dql.gen.DqlParser.dql_condition_return, Condition>() {

            public com.hp.systinet.dql.gen.DqlParser.dql_condition_return parse(com.hp.systinet.dql.gen.DqlParser dqlParser)
                    throws RecognitionException {
                return dqlParser.dql_condition();
            }

            public Condition parse(DqlTree dqlTree) throws RecognitionException {
                DqlTree.condition_fragment_return fragmentResult = dqlTree.condition_fragment();
                return fragmentResult._dql;
            }
        });
    }


    /**
     * Returns null for null input without creating a lexer. Lexer, token stream and both parsers
     * are new on every call, so only debugLevel carries over between parses.
     */
    protected <S extends RuleReturnScope, T> T parse(String dqlString, ParserHandler<S, T> parserHandler) {
        if (dqlString == null) {
            return null;
        }

        T dqlStatement = null;
        CommonTokenStream tokens = null;
        S parsedDql = null;

        // Set only after the tree pass succeeds, so the finally block can tell success from any
        // exception, including the DqlParseExceptionImpl thrown below.
        boolean ok = false;        
        try {
            if (debugLevel == DebugLevel.ALL)  printDql(dqlString, false);

            ANTLRStringStream stream = new ANTLRStringStream(dqlString);
            DqlLexer lex = new DqlLexer(stream);
            tokens = new CommonTokenStream(lex);

            if (debugLevel == DebugLevel.ALL) printTokens(tokens, false);

            com.hp.systinet.dql.gen.DqlParser parser = new com.hp.systinet.dql.gen.DqlParser(tokens);

            try {
                parsedDql = parserHandler.parse(parser);
            } catch (RecognitionException e) {
                // Syntax errors in the text are tagged PARSER, while those raised while walking
                // the tree are tagged TREE_PARSER.
                throw new DqlParseExceptionImpl(
                        DqlParseException.Type.PARSER, e.getMessage(), e);
            }

            if (debugLevel == DebugLevel.ALL) printTree((Tree) parsedDql.getTree(), false);

            CommonTreeNodeStream nodes = new CommonTreeNodeStream(parsedDql.getTree());
            // Links the tree nodes back to the token stream so text for tree nodes can be
            // recovered from the original tokens.
            nodes.setTokenStream(tokens);
            DqlTree treeParser = new DqlTree(nodes);

            try {
                dqlStatement = parserHandler.parse(treeParser);
                ok = true;
            } catch (RecognitionException e) {
                throw new DqlParseExceptionImpl(
                        DqlParseException.Type.TREE_PARSER, e.getMessage(), e);
            }
        }
        finally {
            // On failure with ON_ERROR, logs at error level whatever stages were reached: the DQL
            // always, tokens once the token stream exists, and the tree only if the text parse
            // succeeded. The exception itself still propagates.
            if (!ok) {
                if (debugLevel == DebugLevel.ON_ERROR) printDql(dqlString, true);
                if (tokens != null && debugLevel == DebugLevel.ON_ERROR) printTokens(tokens, true);
                if (parsedDql != null && debugLevel == DebugLevel.ON_ERROR) printTree((Tree) parsedDql.getTree(), true);
            }
        }
        return dqlStatement;
    }

    private void printTree(Tree node, boolean error) {
        StringBuilder message = new StringBuilder();
        message.append(new DqlImplL10n("dqlParser.Tree").toString()).append("\n");

        printTree(node, 2, message, 3);                                

        print(message.toString(), error);
    }

    /**
     * Each level adds two spaces of indent and lowers depth by one, so from the top call (indent
     * 2, depth 3) lines go down to indent 8, and nodes at depth 0 are printed but their children
     * are not visited. Every line holds the node's full toStringTree, so inner subtrees also
     * appear inside their parent's line.
     */
    private void printTree(Tree node, int indent, StringBuilder message, int depth) {
        for (int i = 0; i < indent; i++) {
            message.append(" ");
        }
        message.append(node.toStringTree());
        message.append("\n");
        if (depth > 0) for (int i = 0; i < node.getChildCount(); i++)
            printTree(node.getChild(i), indent + 2, message, depth - 1);
    }

    /**
     * Lists every token the stream has buffered, each preceded by a space, on one line after a
     * localized heading.
     */
    private void printTokens(CommonTokenStream tokens, boolean error) {
        StringBuilder message = new StringBuilder();
        message.append(new DqlImplL10n("dqlParser.Tokens").toString()).append("\n");
        List token_list = tokens.getTokens();
        for (Iterator iterator = token_list.iterator(); iterator.hasNext();) {
            Object token = iterator.next();
            message.append(" ").append(token.toString());
        }
        message.append("\n");
        
        print(message.toString(), error);
    }

    private void printDql(String dqlStatement, boolean error) {
        StringBuilder message = new StringBuilder();
        message.append(new DqlImplL10n("dqlParser.Statement").toString()).append("\n ");
        message.append(dqlStatement);

        print(message.toString(), error);
    }

    /**
     * Failure diagnostics go to error level and ALL-mode tracing goes to info level.
     */
    private void print(String message, boolean error) {
        if (error) {
            log.error(message);
        } else {
            log.info(message);
        }
    }

}
