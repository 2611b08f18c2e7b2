// the whole sheet at once: op=sheet_content&reportIndex=0
FR.SheetPane = function (sessionID) {
    this.sessionID = sessionID;
};
FR.SheetPane.prototype = new FR.Pane();
FR.SheetPane.prototype.reload = function () {
    var self = this;
    FR.ajax({op: 'sheet_content', sessionID: this.sessionID, reportIndex: 0}, function (html) { self.show(html); });
};
