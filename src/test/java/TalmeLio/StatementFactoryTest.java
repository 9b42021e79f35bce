package TalmeLio;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class StatementFactoryTest {
	@Test
	public void buildsStatementsAndRegistersChildrenInCreationOrder() throws ParseException {
		ParseContext loop = new ParseContext("rsb:loop", null);
		assertTrue(StatementFactory.createStatement(loop) instanceof LoopStatement);
		ParseContext first = new ParseContext("rsb:set", loop);
		ParseContext second = new ParseContext("rsb:set", loop);
		assertTrue(StatementFactory.createStatement(first) instanceof SetStatement);
		StatementFactory.createStatement(second);
		assertEquals(Arrays.asList(first, second), ((ContainerStatement) loop.statement).getChildren());
	}

	@Test
	public void paramIsAnOptionalOptionOnlyWithAnOpAttribute() throws ParseException {
		ParseContext option = new ParseContext("rsb:param", null);
		option.attributes.put("Optional", new Attribute("Optional", "true"));
		Statement stmt = StatementFactory.createStatement(option);
		assertTrue(stmt instanceof OptionStatement && ((OptionStatement) stmt).isOptional());
		ParseContext param = new ParseContext("rsb:param", null);
		param.attributes.put("name", new Attribute("name", "x"));
		assertTrue(StatementFactory.createStatement(param) instanceof ParamStatement);
	}

	@Test
	public void registeredKeywordGivesGenericStatement() throws ParseException {
		KeywordRegistry.getKeywords().put("widget", "widget");
		try {
			assertTrue(StatementFactory.createStatement(new ParseContext("rsb:widget", null)) instanceof GenericStatement);
		} finally {
			KeywordRegistry.getKeywords().remove("widget");
		}
	}

	@Test
	public void badNamesAndUnknownKeywordsThrowAndASecondCallGivesNull() throws ParseException {
		// the message quotes the whole tag name when the name is invalid, the keyword when it is unknown
		String[][] cases = {{"rsb:1bad", "rsb:1bad"}, {"rsb:se t", "rsb:se t"}, {"rsb:nosuch", "nosuch"}};
		for (String[] c : cases) {
			try {
				StatementFactory.createStatement(new ParseContext(c[0], null));
				fail(c[0]);
			} catch (ParseException e) {
				assertEquals("rsb:parse", e.getCode());
				assertEquals("Could not recognize the keyword '" + c[1] + "'. Please verify the keyword name.", e.getMessage());
			}
		}
		ParseContext set = new ParseContext("rsb:set", null);
		assertNotNull(StatementFactory.createStatement(set));
		assertNull(StatementFactory.createStatement(set));
	}
}
