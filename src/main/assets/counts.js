// Shows one of the signed-in user's counts (GET /users through the msh bridge) in the element with id "n".
function showCount(key) {
    var x = new XMLHttpRequest();
    x.open('GET', msh.get_host() + '/users?msh_access_token=' + encodeURIComponent(msh.access_token()));
    x.onload = function () {
        var r = JSON.parse(x.responseText);
        document.getElementById('n').textContent = r.status == 1 ? r.data.users.counts[key] : r.message;
    };
    x.onerror = function () {
        document.getElementById('n').textContent = '网络错误';
    };
    x.send();
}
