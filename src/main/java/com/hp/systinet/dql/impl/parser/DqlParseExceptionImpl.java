/*
 * Parse failure carrying a localized message plus the failing phase and, for ANTLR recognition
 * errors, the line and column reported by the recognizer. The message is built before the
 * superclass constructor runs, which is why createMessage is static.
 */
package com.hp.systinet.dql.impl.parser;

import com.hp.systinet.dql.DqlImplL10n;
import com.hp.systinet.dql.DqlParseException;

import org.antlr.runtime.RecognitionException;
import org.hp.systinet.localization.L10n;

/**
 * Thrown in case of failure in DQL text parsing.
 */
public class DqlParseExceptionImpl extends DqlParseException {

	private Type type;

    private int column;

    private int line;

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            message associated with the exception
	 */
	public DqlParseExceptionImpl(Type type, String message, Exception e) {
		super(createMessage(type, message, e), e);
		this.type = type;
        // Only a RecognitionException carries position data. For any other cause, and for the L10n
        // constructor, line and column stay 0, and in the latter case type stays null.
        if (e instanceof RecognitionException) {
            RecognitionException recognitionException = (RecognitionException) e;
            this.line = recognitionException.line;
            this.column = recognitionException.charPositionInLine;
        }
	}

	private static L10n createMessage(Type type, String message, Exception e) {
		if (e instanceof RecognitionException) {
			RecognitionException recognitionException = (RecognitionException) e;
            if (recognitionException.line != 0) {
                return new DqlImplL10n("DqlParseExceptionImpl.messageLineChar").arg(message).arg(type).arg(recognitionException.line).arg(
                        recognitionException.charPositionInLine).arg(recognitionException.input.toString());
            } else {
                return new DqlImplL10n("DqlParseExceptionImpl.messageEnd").arg(message).arg(type).arg(recognitionException.input.toString());
            }            
		} else {
			return new DqlImplL10n(
					"DqlParseExceptionImpl.message").arg(message).arg(type);
		}
	}

	/**
	 * Constructor with localized message.
	 * 
	 * @param message
	 *            localized message associated with the exception
	 */
	public DqlParseExceptionImpl(L10n message) {
		super(message);
	}

    public Type getType() {
        return type;
    }
    
    public int getColumn() {
        return column;
    }

    public int getLine() {
        return line;
    }
}
