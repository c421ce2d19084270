// Stand-in for the host ROM's statistics reporter QStatExecutor: a plain no-op, nothing is counted or sent.
package qrom.component.statistic;

public class QStatExecutor {

    /** Would count one user action under the given key; does nothing here. */
    public static void triggerUserActionCntByWifi(String key) {
    }
}
