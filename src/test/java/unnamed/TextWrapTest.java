package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/**
 * The toolkit wraps a text longer than its width into lines that fit, in the bitmap fonts the
 * 176-pixel screen uses and in the platform's font: spaces break lines and are dropped there, the
 * "\\" code always breaks, and a word wider than the line is cut.
 */
public class TextWrapTest {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void longTextWrapsIntoLinesThatFit() throws Exception {
        app.await(WelcomeScreen.class);
        String text = "Płać za bilety i usługi\\Ździebełkoźdźbłożółwiegęślajaźń koniec";
        Font[] fonts = {MainCanvas.smallFont, MainCanvas.largeFont, new SystemFont(0, 0)};
        for (int f = 0; f < fonts.length; f++) {
            int[][] lines = fonts[f].splitLines(MainCanvas.charset.encode(text), 70,
                    MainCanvas.tabStops, MainCanvas.lineHeight);
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                assertTrue(fonts[f] + " line " + i, fonts[f].lineWidth(lines[i]) <= 70);
                joined.append(MainCanvas.charset.decode(lines[i])).append('|');
            }
            String shown = joined.toString();
            assertTrue(shown, lines.length > 4 && shown.startsWith("Płać "));
            assertTrue(shown, shown.contains("usługi|Ździeb") && shown.endsWith("|koniec|"));
            // Nothing but the break codes is lost.
            assertEquals(text.replace("\\", "").replace(" ", ""), shown.replace("|", "").replace(" ", ""));
        }
    }
}
