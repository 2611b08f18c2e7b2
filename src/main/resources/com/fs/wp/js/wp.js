// The portal: the panels and trees that WPDealWith describes in its configuration, the home tab and the
// user's login. The Ext constructors below are small stand-ins that keep the configuration they are given.
var Ext = {ux: {}, fs: {}, tree: {}};
Ext.ux.ManagedIframePanel = function (c) { this.config = c; };
Ext.fs.TaskPanel = function (c) { this.config = c; };
Ext.tree.AsyncTreeNode = function (c) { this.config = c; };
Ext.tree.TreeLoader = function (c) { this.config = c; };
var FS = {
    servletURL: '#(servletURL)',
    tabs: {},
    obj: function (s) { return new Function('return (' + s + ');')(); },
    cjk: function (s) {
        var r = '';
        for (var i = 0; i < s.length; i++) {
            var c = s.charCodeAt(i);
            r += c == 91 ? '[5b]' : c == 93 ? '[5d]' : c > 127 ? '[' + ('000' + c.toString(16)).slice(-4) + ']' : s.charAt(i);
        }
        return r;
    },
    get: function (url, fn) {
        var x = new XMLHttpRequest();
        x.open('GET', url, true);
        x.onreadystatechange = function () { if (x.readyState == 4) fn(x.responseText); };
        x.send(null);
    },
    // a tab with a bar for a toolbar and a frame that shows url
    openTab: function (id, title, url, closable) {
        var tab = FS.tabs[id];
        if (!tab) {
            tab = FS.tabs[id] = {head: document.createElement('span'), el: document.createElement('div'),
                bar: document.createElement('div'), frame: document.createElement('iframe')};
            tab.head.appendChild(document.createTextNode(title + ' '));
            tab.head.onclick = function () { FS.select(id); };
            if (closable) {
                var x = document.createElement('b');
                x.innerHTML = '&times;';
                x.onclick = function (e) {
                    e.stopPropagation();
                    tab.head.parentNode.removeChild(tab.head);
                    tab.el.parentNode.removeChild(tab.el);
                    delete FS.tabs[id];
                };
                tab.head.appendChild(x);
            }
            tab.el.className = 'tab';
            tab.el.appendChild(tab.bar);
            tab.el.appendChild(tab.frame);
            document.getElementById('fs-tabs').appendChild(tab.head);
            document.getElementById('fs-main').appendChild(tab.el);
        }
        tab.frame.src = url;
        FS.select(id);
        return tab;
    },
    select: function (id) {
        for (var k in FS.tabs) {
            FS.tabs[k].el.style.display = k == id ? '' : 'none';
            FS.tabs[k].head.className = k == id ? 'on' : '';
        }
    },
    // a leaf of a tree opens through op=fs_emb_reportlet, whose script (fp.js) puts it in a tab
    open: function (node) {
        var s = document.createElement('script');
        s.src = FS.servletURL + '?op=fs_emb_reportlet&taskID=' + encodeURIComponent(FS.cjk(node.id))
            + '&title=' + encodeURIComponent(FS.cjk(node.text)) + '&href=' + encodeURIComponent(FS.cjk(node.href));
        document.body.appendChild(s);
    },
    tree: function (nodes) {
        var ul = document.createElement('ul');
        for (var i = 0; i < nodes.length; i++) (function (n) {
            var li = document.createElement('li'), a = document.createElement('a');
            a.appendChild(document.createTextNode(n.text));
            li.appendChild(a);
            if (n.leaf) {
                a.onclick = function () { FS.open(n); };
            } else {
                var sub = FS.tree(n.children || []);
                a.onclick = function () { sub.style.display = sub.style.display == 'none' ? '' : 'none'; };
                li.appendChild(sub);
            }
            ul.appendChild(li);
        })(nodes[i]);
        return ul;
    },
    // a task panel: its title and the tree its loader answers (op=fs_it_face or fs_it_all)
    panel: function (item) {
        var left = document.getElementById('fs-left'), div = document.createElement('div');
        left.appendChild(div);
        if (!(item instanceof Ext.fs.TaskPanel)) { div.innerHTML = item.html; return; }
        var c = item.config;
        if (c.title) div.innerHTML = '<h4></h4>', div.firstChild.appendChild(document.createTextNode(c.title));
        FS.get(c.root.config.loader.config.url, function (t) {
            var nodes = [];
            try { nodes = FS.obj(t) || []; } catch (e) { }
            div.appendChild(FS.tree(nodes));
        });
    },
    user: function (needLogin, userID, userName) {
        var u = document.getElementById('fs-user');
        if (needLogin) {
            u.innerHTML = '<form method="post" action="' + FS.servletURL + '?op=fs">User <input name="username" size="10"> '
                + 'Password <input name="password" type="password" size="10"> <button type="submit">Log in</button></form>';
        } else if (userID != 'anonymous') {
            u.appendChild(document.createTextNode(userName + ' '));
            var a = document.createElement('a');
            a.href = '#';
            a.innerHTML = 'Log out';
            a.onclick = function () { FS.get(FS.servletURL + '?op=fs_u_logout', function () { location.href = FS.servletURL + '?op=fs'; }); return false; };
            u.appendChild(a);
        }
    }
};
(function () {
    var config = FS.obj(String.raw`#(config)`);
    var items = config.items instanceof Array ? config.items : [config.items];
    for (var i = 0; i < items.length; i++) FS.panel(items[i]);
    var home = #(tabItems);
    if (home) FS.openTab(home.config.id, home.config.title, home.config.defaultSrc, home.config.closable);
    FS.user(#(needLogin), '#(userID)', '#(userName)');
})();
