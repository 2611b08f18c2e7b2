import com.fr.cell.JWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateImporter;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens a template (by default the sample grouped.cpt) in a JWorkBook in a window: its sheets in
 * a grid with row and column headers and sheet tabs, ready to be edited.
 */
public class GridExample {

    public static void main(String[] args) throws Exception {
        final String path = args.length > 0 ? args[0] : "src/main/webapp/WEB-INF/reportlets/grouped.cpt";
        final WorkBook workBook = new TemplateImporter(new File(path)).generateWorkBook();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("JWorkBook - " + path);
                frame.getContentPane().add(new JWorkBook(workBook));
                frame.setSize(800, 500);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }
}
