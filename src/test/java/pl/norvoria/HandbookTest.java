/*
 * Walks the handbook screen as a demo user: the free chapter's page, the refusal of another
 * chapter, and the chapter's exam passed then failed, with its review and attempt list. pageText
 * joins the text of the page layout's TextView children line by line. child finds the first text
 * view that starts with a prefix. openFromMenu opens a chapter through the side menu, and takeExam
 * runs the exam until its view hides.
 */
package pl.norvoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pl.norvoria.activities.ElearningActivity;
import pl.norvoria.activities.MainActivity;

public class HandbookTest extends AppTest {

    /**
     * Only direct children that are TextViews are read, each followed by a newline, so assertions
     * can split the result into lines.
     */
    private static String pageText(View root) {
        StringBuilder all = new StringBuilder();
        ViewGroup page = root.findViewById(R.id.elearningLayout);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView) {
                all.append(((TextView) page.getChildAt(i)).getText()).append('\n');
            }
        }
        return all.toString();
    }

    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
                return v;
            }
        }
        // No match fails the test, with the missing prefix in the message.
        throw new AssertionError("no " + text);
    }

    private void openFromMenu(View root, int chapter) {
        root.findViewById(R.id.btnElearningMenu).performClick();
        root.findViewById(R.id.elearningMenu).findViewWithTag(chapter).performClick();
        // host.step lets the chapter load before the caller reads the page.
        host.step();
    }

    private void takeExam(View root, boolean pass) throws Exception {
        child(root.findViewById(R.id.elearningLayout), "Rozpocznij test").performClick();
        root.findViewById(R.id.btnNextQuestion).performClick();
        assertEquals("Odpowiedź jest wymagana.", ShadowToast.getTextOfLatestToast());
        boolean first = true;
        while (root.findViewById(R.id.examView).getVisibility() == View.VISIBLE) {
            // With pass false, only the first answer is wrong and the rest are right; the loop
            // ends when examView stops being visible after the last question.
            answer(root, shown(root), pass || !first);
            first = false;
            root.findViewById(R.id.btnNextQuestion).performClick();
        }
    }

    @Test
    public void demoUserReadsTheFreeChapterAndTakesItsExam() throws Exception {
        MainActivity menu = launchToMenu();
        tapTile(menu, "PODRĘCZNIK");
        ElearningActivity handbook = host.waitFor(ElearningActivity.class, 10_000);
        View root = handbook.getWindow().getDecorView();

        // The demo user starts at chapter 1230: its page, its sections' lists and images.
        String page = pageText(root);
        assertTrue(page.startsWith("IV. ZATRZYMANIE I POSTÓJ"));
        assertTrue(page.contains("1. Przeczytaj każdy podrozdział."));
        assertTrue(page.contains("\u2022 Stosuj się do znaków."));
        Spanned section = (Spanned) ((TextView) child(root.findViewById(R.id.elearningLayout), "Gdzie nie wolno się zatrzymać")).getText();
        // The section's text holds exactly one ImageSpan, its inline image.
        assertEquals(1, section.getSpans(0, section.length(), ImageSpan.class).length);
        assertTrue(page.contains("Rozpocznij test"));

        // Any other chapter is refused.
        openFromMenu(root, 1215);
        assertEquals("Aby uzyskać dostęp do pozostałej części Podręcznik Kursanta musisz wykupić dostęp",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the refusal the page still shows chapter 1230.
        assertTrue(pageText(root).startsWith("IV. ZATRZYMANIE I POSTÓJ"));

        // The exam, passed, then failed: both attempts are listed on the chapter page.
        takeExam(root, true);
        assertEquals("Gratulacje! Wynik testu pozytywny.", text(root, R.id.txtResultHeader));
        openFromMenu(root, 1230);
        assertTrue(pageText(root).contains("Zaliczony dnia"));
        takeExam(root, false);
        assertEquals("Niestety nie udało Ci się, spróbuj ponownie rozwiązać test.", text(root, R.id.txtResultHeader));
        // The review pages through the answers back to the results of this exam alone.
        ViewGroup grid = root.findViewById(R.id.gridQuestions);
        // The grid has one cell per exam question, four here, and it still has four after paging
        // through the review.
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.examView).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnExplanation).getVisibility());
        while (root.findViewById(R.id.examView).getVisibility() == View.VISIBLE) {
            root.findViewById(R.id.btnNextQuestion).performClick();
        }
        assertEquals(4, grid.getChildCount());
        // The chapter page shows no result, and the two attempts, one a line.
        openFromMenu(root, 1230);
        assertEquals(View.GONE, root.findViewById(R.id.panelResult).getVisibility());
        // Exactly two lines match a bullet, passed or failed, and a dd-dd-dddd date: one line per
        // attempt.
        assertEquals(2, Arrays.stream(pageText(root).split("\n")).filter(line -> line.matches("\u2022 (Zaliczony|Niezaliczony) dnia \\d\\d-\\d\\d-\\d{4}")).count());
        assertTrue(pageText(root).contains("\u2022 Niezaliczony dnia"));
        assertTrue(pageText(root).contains("Rozpocznij test jeszcze raz"));

        // Next goes to the chapter's first section.
        root.findViewById(R.id.btnNext).performClick();
        assertTrue(pageText(root).startsWith("GDZIE NIE WOLNO SIĘ ZATRZYMAĆ"));
        // The side menu holds a button whose text starts with the chapter numeral IV.
        assertNotNull(((Button) child(root.findViewById(R.id.elearningMenu), "IV.")));
    }
}
