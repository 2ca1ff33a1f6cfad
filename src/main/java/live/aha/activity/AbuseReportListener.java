package live.aha.activity;

/** Links a report upload to its panel. */
final class AbuseReportListener implements BattleCallPanel.ReportUploadState.ReportUploadListener {
    /**
     * The panel whose activity sends the report and runs its follow-up tasks.
     */
    final BattleCallPanel owner;

    AbuseReportListener(BattleCallPanel battleCallPanel) {
        owner = battleCallPanel;
    }
}
