// Script das páginas das fanpages (PATH_FACEBOOK/<página>/index.html, baixadas do servidor):
// mostra um post (.plugin-entry) por vez, a cada data-tempo segundos do body (5 quando falta).
window.addEventListener('load', function () {
  var posts = document.querySelectorAll('.plugin-entry'), n = 0;
  if (!posts.length) return;
  for (var i = 1; i < posts.length; i++) posts[i].style.display = 'none';
  setInterval(function () {
    posts[n].style.display = 'none';
    n = (n + 1) % posts.length;
    posts[n].style.display = '';
  }, (document.body.getAttribute('data-tempo') || 5) * 1000);
});
