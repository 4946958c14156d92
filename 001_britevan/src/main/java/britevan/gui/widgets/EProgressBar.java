/*
 * Draws a progress bar split into task segments with AWT Graphics, where each task's share of the
 * width is given as a percentage. Callers add tasks, add progress to the current task one unit at
 * a time with bumpTaskASecond or bumpTaskASubtask, and advance with nextTask, which first marks
 * the current task full. paint draws the frame and then paintTasks. paintTasks caches the divider
 * offsets in taskX until addTask clears them, fills green over the completed share of every task
 * up to the current one, and labels the bar with the current task's name.
 */
package britevan.gui.widgets;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

public class EProgressBar {
  /**
   * Only read by toString.
   */
  String processName;

  /**
   * EProgressTask entries in the order they were added; that order is the left-to-right order of
   * segments on the bar.
   */
  Vector tasks = new Vector();
  /**
   * -1 means no task has been added yet; the first addTask moves it to 0.
   */
  int currentTaskIndex = -1;

  int x = 0;
  int y = 0;
  int width = 100;
  int height = 20;

  boolean display = true;

  /**
   * Right-edge x offset of each task segment, relative to x; null makes the next paintTasks
   * recompute it.
   */
  int[] taskX = null;

  int textX = 0;
  int textY = 0;

  public static final int STATUS_TOP = 0;
  public static final int STATUS_LEFT = 1;

  int statusPosition = STATUS_TOP;


  public EProgressBar(String processName, int x, int y, int width, int height) {
    this.processName = processName;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * STATUS_TOP draws the current task name above the bar,
   * STATUS_LEFT draws it at the left edge on the bar's bottom line.
   */
  public void setStatusPosition(int position) {
    this.statusPosition = position;
  }

  public void setTextX(int textX) {
    this.textX = textX;
  }


  public void addTask(EProgressTask task) {
    // Dropping the cache makes the next paint recompute the divider positions with this task
    // included.
    taskX = null;

    // Only the first task moves the index off -1; later adds keep the current task where it is.
    if (currentTaskIndex < 0) {
      currentTaskIndex = 0;
    }

    tasks.addElement(task);
  }

  /**
   * portion is a percentage of the bar width; estTimeOrSubtasks is how many one-unit bumps
   * complete the task.
   */
  public void addTask(String name, int portion, int estTimeOrSubtasks) {
    EProgressTask task = new EProgressTask(name,
                                           portion,
                                           estTimeOrSubtasks);

    addTask(task);
  }

  /**
   * Updates every task with a matching name, not just the first; any exception ends the loop and
   * is ignored.
   */
  public void setTaskEstTimeOrSubtasks(String taskName, int estTimeOrSubtasks) {
    try {

      int size = tasks.size();

      EProgressTask task;

      for (int i = 0; i < size; i++) {
        task = (EProgressTask) tasks.elementAt(i);

        if (task.getTaskName().equals(taskName)) {
          task.setTaskEstTimeOrSubtasks(estTimeOrSubtasks);
        }
      }
    } catch (Exception e) {
    }
  }

  public void hide() {
    display = false;
  }

  public void show() {
    display = true;
  }

  public int getTaskCount() {
    return tasks.size();
  }

  public int getCurrentTaskIndex() {
    return currentTaskIndex;
  }

  /**
   * On the last task the clamp in setCurrentTaskIndex keeps the index there, so the bar simply
   * shows that task full.
   */
  public void nextTask() {
    completeCurrentTask();

    setCurrentTaskIndex(getCurrentTaskIndex() + 1);
  }

  /**
   * Clamps into 0..size-1, for example with 3 tasks 5 becomes 2 and -2 becomes 0; with no tasks
   * the index becomes 0.
   */
  public void setCurrentTaskIndex(int index) {
    if (tasks.size() == 0) {
      currentTaskIndex = 0;
      return;
    } else {
      if (index >= tasks.size()) {
        index = tasks.size() - 1;
      }

      if (index < 0) {
        index = 0;
      }

      currentTaskIndex = index;
    }
  }

  public void paint(Graphics g) {
    if (!display) {
      return;
    }

    if (g == null) {
      return;
    }

    // The caller's colour is restored at the end so painting leaves the Graphics as it found it.
    Color c = g.getColor();

    g.setColor(Color.white);
    g.fill3DRect(x, y, width, height, false);

    g.setColor(Color.black);
    g.drawRect(x, y, width, height);

    paintTasks(x, y, width, height, g);

    g.setColor(c);
  }

  /**
   * Same as bumpTaskASecond: one unit of the current task's estimate, whether that counts seconds
   * or subtasks.
   */
  public void bumpTaskASubtask() {
    bumpTaskASecond();
  }

  public void bumpTaskASecond() {
    EProgressTask task = getCurrentTask();

    if (task == null) {
      return;
    }

    task.bumpCompletedPortionASecond();
  }

  private EProgressTask getCurrentTask() {
    try {
      // elementAt throws when the index is -1 or past the end, so those cases return null.
      return (EProgressTask) tasks.elementAt(currentTaskIndex);
    } catch (Exception e) {
      return null;
    }
  }

  public void completeCurrentTask() {
    if (currentTaskIndex < 0) {
      return;
    }

    EProgressTask task = (EProgressTask) tasks.elementAt(currentTaskIndex);

    // Setting completed to the estimate makes the task's completed fraction 1.0.
    task.setTaskCompletedPortion(task.getTaskEstTimeOrSubtasks());
  }


  private void paintTasks(int x, int y, int width, int height, Graphics g) {
    int size = tasks.size();

    int portion = 0;
    int prev = 0;

    EProgressTask task = null;

    if (size == 0) {
      return;
    }

    // Fills the whole bar red and draws nothing else when the index is past the last task.
    if (currentTaskIndex >= size) {
      g.setColor(Color.red);

      g.fill3DRect(x, y, width, height, false);

      return;
    }

    // Wrapped so an exception while computing or drawing dividers still lets the green progress
    // fill below be painted.
    try {

      // Example with width 200 and portions 25 and 75: (int)(200*0.25)=50 and (int)(200*0.75)=150,
      // so taskX is {50, 200}.
      if (taskX == null) {
        taskX = new int[size];

        for (int i = 0; i < size; i++) {
          task = (EProgressTask) tasks.elementAt(i);

          portion = (int) (width * (0.01 * task.getTaskPortion()));
          prev = prev + portion;

          taskX[i] = prev;
        }

      }

      g.setColor(Color.black);

      // Dividers are inset 3 pixels from the top and 4 from the bottom of the bar.
      int yy1 = y + 3;
      int yy2 = y + height - 4;

      for (int i = 0; i < size; i++) {
        g.drawLine(x + taskX[i], yy1, x + taskX[i], yy2);
      }
    } catch (Exception e) {

    }

    prev = 0;

    int portionCompleted = 0;

    // Sums each task's width times its completed fraction up to and including the current task;
    // with width 200, portions 25/75, task 0 done and task 1 at 10 of 40: 50 + (int)37.5 = 87
    // pixels.
    g.setColor(Color.green);

//paint completed tasks
    for (int i = 0; i <= currentTaskIndex; i++) {
      task = (EProgressTask) tasks.elementAt(i);

      portionCompleted = (int) (width * (0.01 * task.getTaskPortion()) * task.getTaskCompletedPercent());

      prev = prev + portionCompleted;
    }

    // After the loop task holds the current task, whose name is used as the label.
    if (task != null) {
//paint progress in the current task
      g.fill3DRect(x, y, prev, height, true);

      g.setColor(Color.black);

      renderTaskName(task.getTaskName(), x, y, height, g);

      g.drawRect(x, y, prev, height);
    }
  }

  private void renderTaskName(String name, int x, int y, int height, Graphics g) {
    Font f = g.getFont();

    // The caller's font is put back in finally, so it is restored even if drawString throws.
    g.setFont(new Font("SansSerif", Font.BOLD, 12));

    try {
      if (statusPosition == STATUS_TOP) {
        g.drawString(name, x, y - 5);
      } else {
        // STATUS_LEFT uses a fixed x of 5 rather than the bar's x, with the baseline on the bar's
        // bottom edge.
        g.drawString(name, 5, y + height);
      }
    } catch (Exception e) {
    } finally {
      g.setFont(f);
    }
  }


//debugging info

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("Process: " + processName);
    sb.append("; Current: " + currentTaskIndex);

    int size = tasks.size();

    sb.append("; Task(s):");

    for (int i = 0; i < size; i++) {
      sb.append("\n\t" + tasks.elementAt(i));
    }

    return sb.toString();
  }

  /**
   * One segment: its share of the bar in percent, its estimate in units, and how many units are
   * done.
   */
  private class EProgressTask {
    String taskName;
    int taskPortion;

    int taskEstTimeOrSubtasks;

    int taskCompletedPortion = 0;

    public EProgressTask(String taskName, int taskPortion, int taskEstTimeOrSubtasks) {
      this.taskName = taskName;
      this.taskPortion = taskPortion;
      this.taskEstTimeOrSubtasks = taskEstTimeOrSubtasks;
    }

    public void bumpCompletedPortionASubtask() {
      bumpCompletedPortionASecond();
    }

    //bump by 1 second
    public void bumpCompletedPortionASecond() {
      setTaskCompletedPortion(getTaskCompletedPortion() + 1);
    }

    /**
     * Keeps completed within 0..estimate, for example with estimate 40 a value of 45 becomes 40
     * and -3 becomes 0.
     */
    public void setTaskCompletedPortion(int currentPortion) {
      if (currentPortion < 0) {
        taskCompletedPortion = 0;
      } else {
        if (currentPortion > taskEstTimeOrSubtasks) {
          taskCompletedPortion = taskEstTimeOrSubtasks;
        } else {
          taskCompletedPortion = currentPortion;
        }
      }
    }

    public void setTaskEstTimeOrSubtasks(int taskEstTimeOrSubtasks) {
      this.taskEstTimeOrSubtasks = taskEstTimeOrSubtasks;
    }

    public double getTaskCompletedPercent() {
      // With completed clamped to the estimate this is 0.0 to 1.0, for example 10 of 40 gives
      // 0.25.
      return ((double) taskCompletedPortion / (double) taskEstTimeOrSubtasks);
    }

    public String getTaskName() {
      return taskName;
    }

    public int getTaskPortion() {
      return taskPortion;
    }

    public int getTaskCompletedPortion() {
      return taskCompletedPortion;
    }

    public int getTaskEstTimeOrSubtasks() {
      return taskEstTimeOrSubtasks;
    }

    public String toString() {
      StringBuffer sb = new StringBuffer();

      sb.append("task: " + taskName);
      sb.append("; portion: " + taskPortion);
      sb.append("; est time / subtasks: " + taskEstTimeOrSubtasks);
      sb.append("; compl time: " + taskCompletedPortion);
      sb.append("; compl %: " + getTaskCompletedPercent());

      return sb.toString();
    }
  }

}
