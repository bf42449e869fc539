package org.zalmerel.cli.ext.tui;

import org.zalmerel.cli.ArgsParser;
import org.zalmerel.cli.ArgsSyntaxException;
import org.zalmerel.cli.CliContext;
import org.zalmerel.cli.Condition;
import org.zalmerel.cli.EnumOption;
import org.zalmerel.cli.ParseArgsException;
import org.zalmerel.cli.PresentationOperand;
import org.zalmerel.cli.Term;
import org.zalmerel.cli.UnknownOptionArgsException;
import org.zalmerel.mixin.EnvironmentVariableNameAccessor;
import org.zalmerel.mixin.SystemPropertyNameAccessor;
import org.zalmerel.runtime.Option;
import org.zalmerel.runtime.Options;

/**
 * A {@link EnumOption} based {@link Term} defining the text user interface's
 * color scheme plus the system property as well as the environment variable
 * representing the color scheme. The resolved color scheme defaults to the
 * {@link TuiColorScheme#DEFAULT}.
 */
public class TuiColorSchemeOption extends EnumOption<TuiColorScheme> implements PresentationOperand<TuiColorScheme>, SystemPropertyNameAccessor, EnvironmentVariableNameAccessor {

	// /////////////////////////////////////////////////////////////////////////
	// CONSTANTS:
	// /////////////////////////////////////////////////////////////////////////

	public static final String ALIAS = "tui.color.scheme";

	public static final String LONG_OPTION = "tui-color-scheme";

	public static final String SYSTEM_PROPERTY_NAME = "org.zalmerel.tui.color.scheme";

	public static final String ENVIRONMENT_VARIABLE_NAME = "ORG_ZALMEREL_TUI_COLOR_SCHEME";

	private static final String DEFAULT_DESCRIPTION = "The text user interface color scheme.";

	private static final Option<String> RUNTIME_OPTION = new Option<>( TuiColorSchemeOption.ALIAS, String.class, TuiColorSchemeOption.DEFAULT_DESCRIPTION, SYSTEM_PROPERTY_NAME, ENVIRONMENT_VARIABLE_NAME );

	// /////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the color scheme option using the default description.
	 */
	public TuiColorSchemeOption() {
		this( TuiColorSchemeOption.DEFAULT_DESCRIPTION );
	}

	/**
	 * Constructs the color scheme option using the given description.
	 *
	 * @param aDescription The description to apply.
	 */
	public TuiColorSchemeOption( String aDescription ) {
		super( LONG_OPTION, TuiColorScheme.class, ALIAS, aDescription );
		// Hidden from the syntax by default; withVisible( true ) shows it.
		setVisible( false );
	}

	// /////////////////////////////////////////////////////////////////////////
	// METHODS:
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSystemPropertyName() {
		return SYSTEM_PROPERTY_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEnvironmentVariableName() {
		return ENVIRONMENT_VARIABLE_NAME;
	}

	@Override
	public String getDescription( CliContext aCliCtx ) {
		// A localized text is looked up only when the default description is in use; a custom
		// description is taken as is. Without a context the lookup uses a null locale.
		final String theFallback = DEFAULT_DESCRIPTION.equals( getDescription() ) ? new TuiText( aCliCtx != null ? aCliCtx.getLocale() : null ).get( "tui.color.scheme.description", getDescription() ) : getDescription();
		// Without a description key, the key "syntax.tui.color.scheme.description" is used.
		return aCliCtx != null ? aCliCtx.toLocalizedMessage( getDescriptionKey() != null ? getDescriptionKey() : "syntax." + getAlias() + ".description", theFallback, getDescriptionArguments() ) : theFallback;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TuiColorSchemeOption withVisible( boolean isVisible ) {
		setVisible( isVisible );
		return this;
	}

	/**
	 * Resolves the effective {@link TuiColorMetrics}, observing the precedence
	 * SW argument > explicit color metrics > runtime options (system
	 * properties, environment variables) > configured scheme > default.
	 *
	 * @param aParser The parser holding the syntax and the parsed arguments.
	 * @param aArgs The SW arguments.
	 * @param aExplicitMetrics Optional explicit color metrics provided by the
	 *        application.
	 * @param aConfiguredScheme The color scheme configured by properties in the
	 *        application's resource file.
	 *
	 * @return The effective color metrics.
	 */
	static TuiColorMetrics resolve( ArgsParser aParser, String[] aArgs, TuiColorMetrics aExplicitMetrics, String aConfiguredScheme ) {
		// 1. SW argument:
		final TuiColorScheme theArgument = toArgument( aParser, aArgs );
		// A parsed argument wins even over color metrics passed in by the application.
		if ( theArgument != null ) {
			return theArgument;
		}
		// 2. Explicit color metrics:
		if ( aExplicitMetrics != null ) {
			return aExplicitMetrics;
		}
		// 3. System properties, environment variables:
		final String theRuntimeValue = new Options().get( RUNTIME_OPTION );
		// 4. Resource properties:
		final String theValue = theRuntimeValue != null ? theRuntimeValue : aConfiguredScheme;
		// A runtime value replaces the configured scheme entirely; the configured scheme is
		// consulted only when no runtime value exists.
		if ( theValue == null ) {
			// 5. Default:
			return TuiColorScheme.DEFAULT;
		}
		try {
			// A fresh option is used only for its conversion; trimming lets " GREEN_SCREEN "
			// resolve.
			return new TuiColorSchemeOption().toType( theValue.trim() );
		}
		catch ( ParseArgsException e ) {
			// The exception reports the untrimmed value as it was supplied.
			throw new TuiColorSchemeException( theValue, e );
		}
	}

	/**
	 * Parses the color scheme SW argument from the given SW arguments when the
	 * syntax contains the {@link TuiColorSchemeOption}.
	 *
	 * @param aParser The parser holding the syntax.
	 * @param aArgs The SW arguments.
	 *
	 * @return The parsed color scheme or <code>null</code> when the syntax does
	 *         not capture the color scheme or the arguments provide none.
	 */
	private static TuiColorScheme toArgument( ArgsParser aParser, String[] aArgs ) {
		final Term theSyntax = aParser.getArgsSyntax();
		// The argument is parsed only when the syntax is this option or a Condition containing it;
		// otherwise the lower-precedence sources apply.
		if ( !( theSyntax instanceof TuiColorSchemeOption ) && !( theSyntax instanceof Condition theCondition && theCondition.toOperand( TuiColorSchemeOption.class ) != null ) ) {
			return null;
		}
		// Parsing into a new instance leaves the option held by the syntax untouched.
		final TuiColorSchemeOption theOption = new TuiColorSchemeOption();
		final CliContext theContext = new CliContext( aParser, aParser.getSyntaxMetrics(), false, aParser.getLocale() );
		try {
			theOption.parseArgs( aArgs, theContext.toKeywords( theSyntax ), theContext );
			return theOption.getValue();
		}
		catch ( UnknownOptionArgsException e ) {
			// The arguments do not provide the color scheme:
			return null;
		}
		catch ( ArgsSyntaxException e ) {
			final String[] theParsed = theOption.getParsedArgs();
			// Index 1 is the value following the option token, for example "FOO" in
			// "--tui-color-scheme FOO"; without such a value an empty string is reported.
			throw new TuiColorSchemeException( theParsed != null && theParsed.length > 1 ? theParsed[1] : "", e );
		}
	}
}
